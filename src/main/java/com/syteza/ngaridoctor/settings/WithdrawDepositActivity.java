/*
 * Shows the doctor's withdrawable balance and a bank card, checks an entered amount, and submits a
 * withdrawal through TixianAction. onCreate builds the views, registers on EventBus so any posted
 * DoctorBankCard replaces the current card, and fetches the last used card. onResume reloads the
 * balance and two server settings: the amount hint and the minimum amount. The fields bankCard,
 * doctorAccount, balance and minWithdrawal are filled by these async callbacks and read by
 * submitWithdraw. On success the screen opens TixianRecordActivity and finishes.
 */
package com.syteza.ngaridoctor.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.TixianAction;
import com.syteza.ngaridoctor.http.request.GetDoctorAccountById;
import com.syteza.ngaridoctor.http.request.GetLastUseCard;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.DoctorAccount;
import eh.entity.base.DoctorBankCard;
import eh.entity.base.Tixian;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDepositActivity extends SysFragmentActivity {

    /**
     * Filled by loadLastUseCard or by an EventBus event. It stays null while no card is known, and
     * its id becomes the request's bank card id.
     */
    DoctorBankCard bankCard;
    /**
     * Income minus payout. It is set in the same callback as doctorAccount, so the doctorAccount
     * null check in submitWithdraw also covers it.
     */
    BigDecimal balance;
    private EditText moneyEdit;
    private Button withdrawButton;
    private TextView bankNameView;
    private TextView cardNoView;
    private TextView balanceView;
    private int withdrawMoney;
    private ImageView bankIconView;
    private DoctorAccount doctorAccount;
    /**
     * Stays 0 until DOCTOR_WITHDRAWALS_MIN_MONEY arrives, and 0 turns the minimum check off.
     */
    private double minWithdrawal;

    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int actionId, String des) {
        }
    };
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // Success is found by searching the raw body for the text "code":200, not by parsing
            // it. Any other body is parsed and its "msg" is toasted. A body that is not JSON or
            // has no "msg" only prints the JSONException.
            if (info.result.indexOf("\"code\":200") != -1) {
                Intent intent = new Intent(getApplicationContext(), TixianRecordActivity.class);
                ToastUtil.show(getString(R.string.ngr_settings_me_applydepositsuccesstip), Toast.LENGTH_SHORT);
                startActivity(intent);
                finish();
            } else {
                JSONObject object = null;
                try {
                    object = new JSONObject(info.result);
                    ToastUtil.show(object.getString("msg"), Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_withdrawdeposit);
        initViews();
        // Registered so onEventMainThread gets cards posted by other screens. onDestroy
        // unregisters so no events reach a destroyed activity.
        EventBus.getDefault().register(this);
        loadLastUseCard();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus routes by parameter type on the main thread, so every DoctorBankCard posted on the
     * default bus replaces the current card.
     */
    public void onEventMainThread(DoctorBankCard card) {
        this.bankCard = card;
        updateCardView();
    }

    private void updateCardView() {
        bankNameView.setText(bankCard.bankName);
        // Shows only the last four digits. For example, "6222021234567890" (16 chars) gives
        // substring(12, 16) = "7890", which goes into the tail-number string. A number of four
        // chars or fewer, such as "123", is shown whole.
        if (bankCard.cardNo.length() <= 4){
            cardNoView.setText(bankCard.cardNo);
        }else{
            String cardNo=bankCard.cardNo.substring(bankCard.cardNo.length()-4,bankCard.cardNo.length());
            cardNoView.setText(String.format(getResources().getString(R.string.ngr_settings_card_tail_number), cardNo));
        }
        // Loading with the application context ties the Glide request to the application lifecycle
        // rather than to this activity.
        Glide.with(AppBootstrap.getInstance().getAppContext()).load(bankCard.bankIcon).into(bankIconView);
    }

    private void loadLastUseCard() {
        GetLastUseCard request = new GetLastUseCard();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable ret) {
                // A card is accepted only when the result is non-null and its id is positive. Any
                // other result leaves the current card unchanged.
                if (ret != null) {
                    DoctorBankCard card = (DoctorBankCard) ret;
                    if (card.id > 0) {
                        bankCard = card;
                        updateCardView();
                    }
                }
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errCode, String msg) {

            }
        });
    }

    private void initViews() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_settings_me_exchange_title));
        cardNoView = (TextView) findViewById(R.id.tv_cardNo);
        bankNameView = (TextView) findViewById(R.id.tv_bankName);
        balanceView = (TextView) findViewById(R.id.tv_account_balance);
        withdrawButton = (Button) findViewById(R.id.btntixian);
        moneyEdit = (EditText) findViewById(R.id.edtmoney);
        bankIconView = (ImageView) findViewById(R.id.iv_icon);
        setClickableItems(withdrawButton);
        setClickableItems(R.id.layout_changCard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again only while no card is set, so a card picked through EventBus is not
        // overwritten when the screen resumes.
        if (bankCard == null) {
            loadLastUseCard();
        }
        // Runs on every resume, so the balance and settings are current each time the screen
        // returns to the foreground.
        loadDoctorAccount();
        loadSettingByKey("DOCTOR_WITHDRAWALS_TEXT");
        loadSettingByKey("DOCTOR_WITHDRAWALS_MIN_MONEY");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btntixian) {
            submitWithdraw();

        } else if (id == R.id.layout_changCard) {
            SelectCreditCardActivity.start(this, true);

        }

    }

    private void loadDoctorAccount() {
        GetDoctorAccountById request = new GetDoctorAccountById();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable ret) {
                doctorAccount = (DoctorAccount) ret;
                // For example, income 1000.00 minus payout 250.50 gives 749.50, which is shown as
                // "749.50" after float formatting.
                balance = doctorAccount.getInCome().subtract(doctorAccount.getPayOut());
                balanceView.setText(String.format("%.2f", balance.floatValue()));
            }

        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errCode, String msg) {

            }
        });
    }

    private void submitWithdraw() {
        // Taps are ignored until the account has loaded.
        if (doctorAccount == null) {
            return;
        }
        if (TextUtils.isEmpty(bankNameView.getText())) {
            return;
        }
        if (bankCard == null) {
            // No bank card bound yet: offer to bind one
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(getText(R.string.ngr_settings_revenue_weibangdingzhanghu));
            builder.setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    BankCardBindActivity.start(WithdrawDepositActivity.this, null);
                                    dialog.dismiss();
                                }
                            });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
            return;
        }
        String money = moneyEdit.getText().toString();
        if (StringUtils.isEmpty(money)) {
            ToastUtil.show(getString(R.string.ngr_settings_me_tixianmoneynotempty), Toast.LENGTH_SHORT);
            return;
        }
        double blo = balance.doubleValue();
        double m = Double.valueOf(money);
        // A minimum of 0 skips this check. With a minimum of 100 and an entry of 50, the dialog
        // shows "100.0", because String.valueOf on a double keeps one decimal.
        if (minWithdrawal != 0) {
            if (m < minWithdrawal) {
                String mi = String.valueOf(minWithdrawal);
                String tips = String.format(getString(R.string.ngr_settings_min_cash_withdrawal_amount), mi);
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setMessage(tips);
                builder.setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
        }
        // With a balance of 749.50 and an entry of 800, the toast names "749.50" as the most that
        // can be withdrawn, and nothing is sent.
        if (blo < m) {
            String balance_moemt = String.format("%.2f", balance.floatValue());
            ToastUtil.show(String.format(getString(R.string.ngr_settings_me_zuiduotuihuan), balance_moemt), Toast.LENGTH_SHORT);
            return;
        }
        // The cast drops the fraction, so 12.75 becomes 12. The request itself uses the exact
        // text.
        withdrawMoney = (int) m;
        Tixian tixian = new Tixian();
        tixian.setBankCardId(bankCard.id);
        tixian.setDoctorId(Integer.parseInt(AppSession.doctorId));
        // Built from the entered text rather than the double m, so the decimal digits go out
        // exactly as typed.
        tixian.setMoney(new BigDecimal(money));
        tixian.setPayMode("3");
        // The result comes back in successCallback or failCallback, which are fixed fields of the
        // activity.
        TixianAction action = new TixianAction(this, tixian);
        action.setSuccessListener(successCallback);
        action.setFailCallback(failCallback);
        action.execute();
    }

    // Loads a server setting: the input hint text or the minimum withdrawal amount
    public void loadSettingByKey(final String key) {
        // The subscription is bound to DESTROY, so no value is delivered after the activity is
        // destroyed. Errors are ignored, which leaves minWithdrawal at its old value and the hint
        // as set by the layout.
        HttpClient.getInstance().create(ConsultSetApi.class)
                .getProperty(key)
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new Observer<String>() {

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String json) {
                        handleValue(json);
                    }


                    public void handleValue(@NonNull String json) {
                        // The captured key decides where the value goes. For the minimum,
                        // parseDouble turns "100" into 100.0. For the text key, the value becomes
                        // the amount field's hint.
                        if (key.equals("DOCTOR_WITHDRAWALS_MIN_MONEY")) {
                            double minW = Double.parseDouble(json);
                            minWithdrawal = minW;
                        } else if (key.equals("DOCTOR_WITHDRAWALS_TEXT")) {
                            moneyEdit.setHint(json);
                        }
                    }
                });
    }
}
