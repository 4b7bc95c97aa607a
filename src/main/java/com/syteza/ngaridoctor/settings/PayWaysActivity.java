/*
 * Shows the logged-in doctor's bound phone, Alipay and bank card payout details, and gates any
 * change of payout method behind a login-password check. A row tap opens the password dialog until
 * one check succeeds; after that, taps go straight to selectPayWay, which only records the chosen
 * code. The success callback parses a doctor-account response and fills the three text views with
 * masked values, or builds an empty DoctorAccount for this doctor when the body is null. EventBus
 * registration in onCreate is paired with unregistration in onDestroy, so onEventMainThread
 * receives InfoTextEvent only while the activity is alive.
 */
package com.syteza.ngaridoctor.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.DoctorAccountGetByDoctorIdResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.DoctorAccount;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class PayWaysActivity extends SysFragmentActivity {

	private TextView phoneText;
	private TextView alipayText;
	private TextView cardText;
	/**
	 * Set once the typed password matches; it lasts for the activity's lifetime, so later row taps
	 * skip the dialog.
	 */
	private boolean passwordVerified;
	private DoctorAccount doctorAccount;
	private int doctorId;
	private String payMobile;
	private String alipayId;
	private String cardNo;
	/**
	 * Pay-way code: 1 for layout_zhifubao, 2 for layout_shoujihao, 3 for layout_yinhangka. It
	 * stays 0 until a row is chosen, and the event handler returns early on 0.
	 */
	private int selectedPayWay;

	/**
	 * A failed request changes no state and shows nothing.
	 */
	private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

		@Override
		public void processFail(int requestId, String msg) {
		}
	};
	private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				// The raw text is searched for "code":200 with no spaces before anything is
				// parsed; any other reply leaves doctorAccount and the text views as they were.
				if (responseInfo.result.indexOf("\"code\":200") != -1) {
					// Config.jsonMapper is a shared static mapper, so this date pattern stays set
					// for any later reads that use it.
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					DoctorAccountGetByDoctorIdResponse resp = mapper.readValue(
							responseInfo.result, DoctorAccountGetByDoctorIdResponse.class);
					doctorAccount = resp.getBody();
					if (null != doctorAccount) {
						payMobile = doctorAccount.getPayMobile();
						alipayId = doctorAccount.getAlipayId();
						cardNo = doctorAccount.getCardNo();

						if (!StringUtils.isEmpty(payMobile)) {
							// Keeps the first 3 and last 4 characters, e.g. "13812345678" becomes
							// "138****5678"; the same masking is applied to the Alipay id and card
							// number.
							phoneText.setText(payMobile.substring(0, 3)
									+ "****"
									+ payMobile.substring(payMobile.length() - 4, payMobile.length()));
						}
						if (!StringUtils.isEmpty(alipayId)) {
							alipayText.setText(alipayId.substring(0, 3)
									+ "****"
									+ alipayId.substring(alipayId.length() - 4, alipayId.length()));
						}
						if (!StringUtils.isEmpty(cardNo)) {
							cardText.setText(cardNo.substring(0, 3)
									+ "****"
									+ cardNo.substring(cardNo.length() - 4, cardNo.length()));
						} else {
							// With no card bound, the card holder name is pre-filled with the
							// logged-in doctor's name from the session.
							doctorAccount.setCardName(AppSession.getInstance().getLoginInfo().getBody()
									.getProperties().getDoctor().getName());
						}
					} else {
						// A null body means no account exists yet, so a blank one is created
						// carrying this doctor's id and name.
						doctorAccount = new DoctorAccount();
						doctorAccount.setDoctorId(doctorId);
						doctorAccount.setCardName(AppSession.getInstance().getLoginInfo().getBody()
								.getProperties().getDoctor().getName());
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_pay_way, R.id.topbar_fragment,
				-1);
		this.doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
		this.phoneText = (TextView) findViewById(R.id.shoujihao);
		this.alipayText = (TextView) findViewById(R.id.zhifubao);
		this.cardText = (TextView) findViewById(R.id.yinhangka);
		// Taps on these three rows are routed to onClick.
		setClickableItems(new int[] { R.id.layout_shoujihao, R.id.layout_yinhangka,
				R.id.layout_zhifubao });
		refresh(0);
		EventBus.getDefault().register(this);
	}

	protected void refresh(int position) {
	}

	@Override
	public void resloveIntent(Intent intent) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void handle(View v, Object msg) {
		// Only the top bar's left button reacts, and it closes the screen.
		if (v != null && v.getId() == R.id.left)
			super.finish();
	}

	@Override
	public Object getInstanceParam(Object arg0) {
		TopbarFragment.TopbarParam param = null;
		// Only TopbarFragment gets a parameter object; any other caller gets null.
		if (arg0.getClass() == TopbarFragment.class) {
			param = new TopbarFragment.TopbarParam();
			param.setLayoutId(R.layout.fragment_bar_top_1);
			param.setLeftId(R.drawable.ngr_entrysource_back_white);
			param.setText(getResources().getText(
					R.string.ngr_settings_revenue_zhanghubangding).toString());
		}
		return param;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Each branch passes its row's code into the dialog, so a correct password leads straight
		// to selecting that same pay way.
		if (id == R.id.layout_shoujihao) {
			if (!this.passwordVerified) {
				showPasswordDialog(2);
			} else {
				selectPayWay(2);
			}
		} else if (id == R.id.layout_yinhangka) {
			if (!this.passwordVerified) {
				showPasswordDialog(3);
			} else {
				selectPayWay(3);
			}
		} else if (id == R.id.layout_zhifubao) {
			if (!this.passwordVerified) {
				showPasswordDialog(1);
			} else {
				selectPayWay(1);
			}
		}
	}

	/**
	 * 请输入登陆密码
	 */
	public void showPasswordDialog(final int payWay) {
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.ngr_settings_view_dialog_configpwd, null);
		// In the isZlys build, the dialog's detail line is replaced with a different prompt.
		if(AppKey.isZlys()){
			TextView detail= (TextView) dialogView.findViewById(R.id.detail);
			detail.setText("为了确保您的账户安全，请先输入您的示例应用登陆密码");
		}
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
				this);
		builder.setView(dialogView);
		builder.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stored password is compared with the MD5 of the typed text.
								// If either value is empty, the same "wrong password" message is
								// shown as for a mismatch.
								String pass = LoginManager.getInstance().getPassword();
								TextView view = (TextView) dialogView
										.findViewById(R.id.content);
								String txt = view.getText().toString();
								if (!StringUtils.isEmpty(pass) && !StringUtils.isEmpty(txt)){
									if (pass.equals(StringUtils.md5(txt))) {
										passwordVerified = true;
										selectPayWay(payWay);
									} else {
										CustomDialog.showConfirm(
												PayWaysActivity.this,
												getString(R.string.ngr_settings_revenue_mimacuowu),
												null);
									}
								}else {
									CustomDialog.showConfirm(
											PayWaysActivity.this,
											getString(R.string.ngr_settings_revenue_mimacuowu),
											null);
								}
								// The dialog is dismissed on every branch, including after an
								// error message is shown.
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 选择绑定的支付方式
	 */
	private void selectPayWay(int position) {
		selectedPayWay = position;
	}

	public void onEventMainThread(InfoTextEvent event) {
		event.getMsg();
		String code = event.getClassName();
		// Events are matched by class name, so InfoTextEvents aimed at other screens are ignored.
		if(!code.equals(PayWaysActivity.class.getName())){
			return;
		}
		// All three selected pay-way codes call refresh(0); code 0 means nothing was chosen, and
		// the method returns without refreshing.
		switch(selectedPayWay){
			case 1:
				refresh(0);
				break;
			case 2:
				refresh(0);
				break;
			case 3:
				refresh(0);
				break;
			default:
				return;

		}
	}

}
