/*
 * Shows a doctor's consult-service settings: per-service prices or a "not opened" label, plus
 * on/off toggles, with rows hidden by build flavour, doctor type and team flag. The Doctor arrives
 * as the "doctor" intent extra, read in resloveIntent, and drives the visibility decisions in
 * onCreate. Each onResume requests the ConsultSet from the server; consultSetCallback parses it
 * into the shared consultSet and refreshPrices renders it. Flipping a toggle mutates that same
 * ConsultSet and sends the whole object in a save request. Both success and failure of the save
 * trigger a reload, and the refreshing flag keeps the reload's own setChecked calls from sending
 * saves again.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.ConsultSetByIdForAppRequest;
import com.syteza.ngaridoctor.action.SaveConsultSetRequest;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.ConsultSetGetByIdResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 个性化设置界面
 */
@Route(path = "/settings/busssetting")
public class PersonalitySettingActivity extends SysFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	private LinearLayout hideLayout; // 需隐藏的布局

	private ToggleButton appointmentToggle;// 专病门诊开关
	private ToggleButton consultationToggle; // 会诊会话开关
	private ToggleButton transferToggle;// 转诊意向开关
	private ToggleButton signedToggle; //家庭签约服务
	private TextView onlinePriceText;// 图文咨询价格
	private TextView appointPriceText;// 电话咨询价格
	private TextView recipePriceText;// 开通处方保单后价格显示
	private RelativeLayout recipeLayout;// 开通处方保单栏
	/**
	 * Null until the first successful load; onCheckedChanged and onClick check for null before
	 * using it.
	 */
	private ConsultSet consultSet;
	private boolean refreshing;// 正在按服务器数据设置开关
	/**
	 * Set from the intent extra; onCreate and loadConsultSet read its fields directly.
	 */
	private Doctor doctor;
	private TextView professionPriceText;// 专家会诊价格
	private RelativeLayout professionLayout;// 专家会诊详情
	private RelativeLayout teletextLayout;// 图文咨询详情
	private RelativeLayout phoneLayout;// 电话咨询详情
	private RelativeLayout outpatientLayout;//门诊 详情
	private TextView netClinicPriceText;// 门诊 开通显示
	private TextView consultHintText;

	/**
	 * Passing -1 for flags keeps the intent's default flags.
	 */
	public static void open(Context context, Doctor doctor, int flags) {
		Intent intent = new Intent(context, PersonalitySettingActivity.class);
		intent.putExtra("doctor", doctor);
		if (flags != -1) {
			intent.setFlags(flags);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.ngr_settings_activity_personality_setting,
				R.id.topbar_fragment, -1);

		this.recipePriceText = (TextView) findViewById(R.id.tv_recipe);
		this.professionPriceText = (TextView) findViewById(R.id.tv_profersion);
		this.recipeLayout = (RelativeLayout) findViewById(R.id.rl_recipe);
		this.hideLayout = (LinearLayout) findViewById(R.id.ll_needhide);
		this.professionLayout = (RelativeLayout) findViewById(R.id.rl_profession);
		this.phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		this.teletextLayout = (RelativeLayout) findViewById(R.id.rl_teletext);
		this.onlinePriceText = (TextView) findViewById(R.id.gp_consultation_price);
		this.appointPriceText = (TextView) findViewById(R.id.tel_consultation_price);
		this.appointmentToggle = (ToggleButton) findViewById(R.id.special_appointment);

		this.netClinicPriceText = (TextView) findViewById(R.id.tv_netclinic);
		this.transferToggle = (ToggleButton) findViewById(R.id.transfer);
		this.consultationToggle = (ToggleButton) findViewById(R.id.consultation);
		this.signedToggle = (ToggleButton) findViewById(R.id.signed);
		this.consultHintText = (TextView) findViewById(R.id.tvTextHint);

		this.outpatientLayout = (RelativeLayout) findViewById(R.id.rl_setting_outpatient);
		// In the isZlys build, the outpatient row is always hidden, and hideLayout is hidden for
		// userType 2 or 5.
		if (AppKey.isZlys()) {
			outpatientLayout.setVisibility(View.GONE);
			if (doctor.userType == 2 || doctor.userType == 5) {
				hideLayout.setVisibility(View.GONE);
			} else {
				hideLayout.setVisibility(View.VISIBLE);
			}
		}

		this.transferToggle.setOnCheckedChangeListener(this);
		this.consultationToggle.setOnCheckedChangeListener(this);
		this.appointmentToggle.setOnCheckedChangeListener(this);
		this.signedToggle.setOnCheckedChangeListener(this);

		this.transferToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
		this.consultationToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
		this.appointmentToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
		this.signedToggle.setBackgroundResource(R.drawable.ngr_settings_guan);

		// getTeams() is a Boolean checked for null first; a true value hides the recipe, phone and
		// net clinic rows, while null or false shows them.
		if (doctor.getTeams() != null && doctor.getTeams()) {
			// 根据团队管家标识控制处方开单的显示与隐藏
			recipeLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			// 在线复诊不可显示
            hideNetClinicEntries();
		}else {
			recipeLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_deep_recipe).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_netclinic).setVisibility(View.VISIBLE);
		}
		// This runs after the team branch, so userType 5 hides the recipe rows even when the else
		// branch has just shown them.
		if (doctor.getUserType() == 5) { // 用户类型为5时隐藏处方相关
			recipeLayout.setVisibility(View.GONE);
			findViewById(R.id.rl_deep_recipe).setVisibility(View.GONE);
		}

		this.setClickableItems(new int[] { R.id.rl_teletext, R.id.rl_phone,
				R.id.rl_profession, R.id.rl_recipe,  R.id.rl_netclinic });

		// The two arrays are paired by index, e.g. "电话咨询" with appointConsultName, so the
		// configured business names replace the fixed labels.
		TabUtils.replaceText(((ViewGroup) findViewById(android.R.id.content)).getChildAt(
				0),
				new String[] { "图文咨询", "电话咨询", "在线复诊","咨询业务" },
				new String[] { Config.busCustomName.onlineConsultName,
				 Config.busCustomName.appointConsultName,
						Config.busCustomName.recipeConsultName,
						Config.busCustomName.consultName + "业务" });
		TabUtils.replaceText(consultHintText, new String[] { "咨询" },
				new String[] { Config.busCustomName.consultName });
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume makes changes made in the editor screens show up on return.
		loadConsultSet();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(isFinishing())
		{
			AppSession.getInstance().release(this);
		}
	}

	// 从服务器获取端口设置
	private void loadConsultSet() {
		ConsultSetByIdForAppRequest request = new ConsultSetByIdForAppRequest(
				this, doctor.getDoctorId());
		request.setSuccessListener(consultSetCallback);
		request.send();
	}

	private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

		// A failed save reloads, so the screen shows the server's current settings rather than the
		// local toggle position.
		@Override
		public void processFail(int requestId, String msg) {
			// 处理失败，重新查询
			loadConsultSet();
		}
	};

	private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			BaseResponseMsg resp = null;
			ObjectMapper mapper = Config.jsonMapper;
			try {
				resp = mapper.readValue(responseInfo.result,
						BaseResponseMsg.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The server message is toasted unless it mentions "价格配置". The reload below runs
			// whether or not parsing succeeded.
			if (resp != null && resp.getMsg() != null) {
				if (!resp.getMsg().contains("价格配置")) {
					ToastUtil.show(resp.getMsg(), Config.shortDelay);
				}
			}

			// 处理成功，重新查询
			loadConsultSet();
		}
	};

	private ActionCallbacks.RequestSuccessListener consultSetCallback = new ActionCallbacks.RequestSuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			ConsultSetGetByIdResponse resp = null;
			ObjectMapper mapper = Config.jsonMapper;
			try {
				// Only a reply containing "code":200 is parsed. The shared mapper's date format is
				// set to hours and minutes first and stays set afterwards.
				if (responseInfo.result.indexOf("\"code\":200") != -1) {
					mapper.setDateFormat(new SimpleDateFormat("HH:mm"));
					resp = mapper.readValue(responseInfo.result,
							ConsultSetGetByIdResponse.class);
					consultSet = resp.getBody();
					refreshPrices();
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

	/**
	 * 刷新图文电话等按钮是否开通
	 */
	private void refreshPrices() {
		// Status 1 shows the formatted price in orange; any other value shows the "not opened"
		// text in the hint colour.
		if (consultSet.recipeConsultStatus == 1) {
			this.recipePriceText.setText(AppUtils.formatPrice(consultSet.recipeConsultPrice)
					+ " 元");
			this.recipePriceText.setTextColor(getResources().getColor(
					R.color.textColorOrange));
		} else {
			this.recipePriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
			this.recipePriceText.setTextColor(getResources().getColor(
					R.color.textColorHint));
		}
		
		// When the show flag is false, the whole expert-consult row is hidden and its price is not
		// updated.
		if (consultSet.professorConsultShowFlag) {
			this.professionLayout.setVisibility(View.VISIBLE);
			if (consultSet.professorConsultStatus == 1) {
				
				// The preference defaults to true when unset; it is switched to false once an
				// opened service is rendered, and later checks find it already false.
				if(PrefsWriter.getBoolean(PrefKeys.prefsFileName, PrefKeys.priceTipShown, true))
				{
					PrefsWriter.put(PrefKeys.prefsFileName,
							PrefKeys.priceTipShown, false);
				}
			
				this.professionPriceText.setText(AppUtils.formatPrice(consultSet.professorConsultPrice) + " 元");
				this.professionPriceText.setTextColor(getResources().getColor(
						R.color.textColorOrange));
			} else {
				this.professionPriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
				this.professionPriceText.setTextColor(getResources().getColor(
						R.color.textColorHint));
			}
		} else {
			this.professionLayout.setVisibility(View.GONE);
		}
		// setChecked fires onCheckedChanged; raising refreshing around these calls makes that
		// listener return instead of sending a save request.
		refreshing = true;
		this.transferToggle.setChecked(consultSet.getTransferStatus() == 1);
		this.transferToggle.setBackgroundResource(consultSet.getTransferStatus() == 1 ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);

		this.consultationToggle.setChecked(consultSet.getMeetClinicStatus() == 1);
		this.consultationToggle.setBackgroundResource(consultSet.getMeetClinicStatus() == 1 ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
		refreshing = false;

		String doctorSignHint = getResources().getString(R.string.ngr_settings_accept_signed_hint);
		// The "0.00" pattern always gives two decimals, e.g. a sign price of 12.5 becomes "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		String p = df.format(consultSet.getSignPrice());
		p = String.format(doctorSignHint, consultSet.getSignTime(),p);

		refreshing = true;
		// The sign toggle is on only when signing is allowed and also switched on.
		this.signedToggle.setChecked(consultSet.canSign && consultSet.getSignStatus());
		this.signedToggle.setBackgroundResource(consultSet.canSign && consultSet.getSignStatus() ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);

		// Integer.valueOf(1).equals treats a null patientTransferStatus as off without unboxing.
		this.appointmentToggle.setChecked(Integer.valueOf(1).equals(consultSet.getPatientTransferStatus()));
		this.appointmentToggle.setBackgroundResource(Integer.valueOf(1).equals(consultSet.getPatientTransferStatus()) ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
		refreshing = false;

		appointPriceText.setVisibility(View.VISIBLE);
		onlinePriceText.setVisibility(View.VISIBLE);
		// Status 1 shows the price and 0 shows "not opened"; a null status matches neither branch,
		// so the previous text remains.
		if (consultSet.getAppointStatus() != null
				&& consultSet.getAppointStatus() == 1) {

			if(PrefsWriter.getBoolean(PrefKeys.prefsFileName, PrefKeys.priceTipShown, true))
			{
				PrefsWriter.put(PrefKeys.prefsFileName,
						PrefKeys.priceTipShown, false);
			}
		


			// formatPrice keeps the fraction, e.g. a price of 19.9 shows as "19.9 元".
			String p1 = AppUtils.formatPrice(consultSet.getAppointConsultPrice());
			appointPriceText.setText(p1 + " 元");
			appointPriceText.setTextColor(getResources().getColor(
					R.color.textColorOrange));
		}
		if (consultSet.getAppointStatus() != null
				&& consultSet.getAppointStatus() == 0) {
			appointPriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
			appointPriceText.setTextColor(getResources().getColor(
					R.color.textColorHint));
		}

		if (consultSet.getOnLineStatus() != null
				&& consultSet.getOnLineStatus() == 1) {

			if(PrefsWriter.getBoolean(PrefKeys.prefsFileName, PrefKeys.priceTipShown,true))
			{
				PrefsWriter.put(PrefKeys.prefsFileName,
						PrefKeys.priceTipShown, false);
			}
			

			String p1 = AppUtils.formatPrice(consultSet.getOnLineConsultPrice());
			onlinePriceText.setText(p1 + " 元");
			onlinePriceText.setTextColor(getResources().getColor(
					R.color.textColorOrange));
		}
		if (consultSet.getOnLineStatus() != null
				&& consultSet.getOnLineStatus() == 0) {
			onlinePriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
			onlinePriceText.setTextColor(getResources().getColor(
					R.color.textColorHint));
		}

        // Only 1 and 0 are handled; any other status leaves the net clinic text unchanged.
        if (consultSet.normalNcClinicStatus == 1) {
            netClinicPriceText.setText(AppUtils.formatPrice(consultSet.normalNcClinicPrice)  + " 元");
            netClinicPriceText.setTextColor(getResources().getColor(
                    R.color.textColorOrange));
        } else if(consultSet.normalNcClinicStatus == 0){
			netClinicPriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
            netClinicPriceText.setTextColor(getResources().getColor(
                    R.color.textColorHint));
        }
		// Hiding again after each load keeps the net clinic rows gone in the isZlys build.
		if (AppKey.isZlys()) {
            hideNetClinicEntries();
		}

	}

    /**
     * Hides both net-clinic-related rows; it is used for team doctors in onCreate and for the
     * isZlys build after each load.
     */
    private void hideNetClinicEntries() {
        findViewById(R.id.rl_deep_recipe).setVisibility(View.GONE);
        findViewById(R.id.rl_netclinic).setVisibility(View.GONE);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores flips before the first load and flips made by refreshPrices itself.
		if (consultSet == null || refreshing)
			return;
		// cs is the same object as consultSet, so the change persists locally, and the whole
		// settings object is sent in the save.
		ConsultSet cs = consultSet;
		int id = buttonView.getId();
		if (id == R.id.transfer) {
			cs.setTransferStatus(isChecked ? 1 : 0);
			SaveConsultSetRequest transferRequest = new SaveConsultSetRequest(this, cs);
			transferRequest.setSuccessListener(successCallback);
			transferRequest.setFailCallback(failCallback);
			transferRequest.send();
			// The background is switched at once, before the server replies; the reload afterwards
			// re-renders it from the server data.
			this.transferToggle.setBackgroundResource(isChecked ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
		} else if (id == R.id.consultation) {
			cs.setMeetClinicStatus(isChecked ? 1 : 0);
			SaveConsultSetRequest cr = new SaveConsultSetRequest(this, cs);
			cr.setSuccessListener(successCallback);
			cr.setFailCallback(failCallback);
			cr.send();
			this.consultationToggle.setBackgroundResource(isChecked ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
		} else if (id == R.id.special_appointment) { //专科门诊
			cs.setPatientTransferStatus(isChecked ? 1 : 0);
			SaveConsultSetRequest apr = new SaveConsultSetRequest(this, cs);
			apr.setSuccessListener(successCallback);
			apr.setFailCallback(failCallback);
			apr.send();
			this.appointmentToggle.setBackgroundResource(isChecked ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
		} else if (id == R.id.signed) { // 家庭签约服务-切换设置开关
			// The sign toggle's background is not changed here; it is updated when refreshPrices
			// runs after the reload.
			cs.setSignStatus(isChecked);
			SaveConsultSetRequest r = new SaveConsultSetRequest(this, cs);
			r.setSuccessListener(successCallback);
			r.setFailCallback(failCallback);
			r.send();
		}
	}

	@Override
	public void handle(View v, Object msg) {
		if (v != null && v.getId() == R.id.left)
            finish();
	}

	@Override
	public void resloveIntent(Intent intent) {
		doctor = (Doctor) intent.getSerializableExtra("doctor");
	}

	@Override
	public Object getInstanceParam(Object caller) {
		TopbarFragment.TopbarParam param = null;
		// Only TopbarFragment gets a title parameter; any other caller gets null.
		if (caller.getClass() == TopbarFragment.class) {
			param = new TopbarFragment.TopbarParam();
			param.setLayoutId(R.layout.fragment_bar_top_1);
			param.setLeftId(R.drawable.ngr_entrysource_back_white);
			param.setText(getText(R.string.ngr_settings_issue_setting).toString());
		}
		return param;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.layout_special_appointment) { // 专病门诊
			// The special-appointment and phone rows show a "getting information" toast while
			// consultSet is still null; the other rows do nothing until it loads.
			if(consultSet == null){
				ToastUtil.show(R.string.ngr_settings_person_geting_information, Config.shortDelay);
				return;
			}else
			EditSpecialAppointmentActivity.start(this, consultSet);
		} else if (id == R.id.rl_teletext) {
			if (this.consultSet != null) {
				EditGraphicConsultationActivity.start(this, this.consultSet);
			}
		} else if (id == R.id.rl_phone) {
			if(consultSet == null){
				ToastUtil.show(R.string.ngr_settings_person_geting_information, Config.shortDelay);
				return;
			}else
			EditAppointDetailActivity.start(this, consultSet);
		} else if (id == R.id.rl_profession) {
			if (this.consultSet != null) {
				EditProfessionConsultationActivity.start(this, this.consultSet);
			}
		} else if (id == R.id.rl_recipe) {
			if (this.consultSet != null) {
				EditRecipeConsultationActivity.start(this, consultSet);
			}
		} else if(id == R.id.rl_netclinic){
			if (this.consultSet != null) {
				EditNetClinicActivity.start(this, consultSet);
			}
		}
	}

}
