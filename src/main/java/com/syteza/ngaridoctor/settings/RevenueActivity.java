/*
 * Shows a doctor's revenue screen: account totals, daily and by-type figures for the current
 * month, and a month-by-month income series from the doctor's creation date to now. onCreate wires
 * the views and works out how many months the series spans. Every onResume sends one account
 * request and four account actions. Each success callback stores its list in a field and calls
 * refreshRevenueViews, so the figures reflect whichever replies have arrived, in any order. The
 * withdraw button first looks up a bound bank card, then opens the withdraw screen or leads into a
 * bind-card dialog that may ask for the login password.
 */
package com.syteza.ngaridoctor.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetDoctorAccountById;
import com.syteza.ngaridoctor.http.request.GetLastUseCard;
import com.syteza.ngaridoctor.http.response_legency.BaseResponse1;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.settings.action.AccountByDayAction;
import com.syteza.ngaridoctor.settings.action.AccountByMonthAction;
import com.syteza.ngaridoctor.settings.action.AccountByTypeAction;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.DoctorAccount;
import eh.entity.base.DoctorBankCard;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@Route(path = "/settings/revenue")
public class RevenueActivity extends SysFragmentActivity {
    /**
     * Chart fragment found by id in onCreate; it receives daily points through setDailyData and
     * by-type points through setTypeData.
     */
    private RevenuePictureFragment revenuePictureFragment;
    /**
     * Account totals; null until the first successful GetDoctorAccountById reply, and the withdraw
     * button refuses to proceed while it is null.
     */
    private DoctorAccount doctorAccount;

    private TextView remainTextView;
    private TextView incomeTextView;
    private TextView withdrawTextView;
    private TextView revenueThisMonthTextView;
    /**
     * Each element is an Object[] pair: [0] a date or label string, [1] an amount. pictureData and
     * monthlyIncomeList are cleared and refilled in place, while monthlyData and redrawList are
     * replaced by the parsed response body and so may become null.
     */
    private ArrayList<Object[]> pictureData, monthlyData, monthlyIncomeList, redrawList;

    /**
     * Rewritten in onResume and inside monthlyIncomeCallback; each action receives the string when
     * it is built, so a later rewrite does not change requests already created.
     */
    private String startTime;
    private String endTime;

    /**
     * Months from the creation date to today; the income series gets monthCount + 1 entries. The
     * initial value stays if monthsBetween throws.
     */
    private int monthCount = 8;
    /**
     * Replaced by the login's creation date when that is non-empty, and parsed with the yyyy-MM-dd
     * pattern in onCreate and onResume.
     */
    private String doctorCreateDate = "2015-01-01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the layout and hosts the topbar fragment; both the topbar and
        // the chart fragment get their setup from getInstanceParam.
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_revenue, R.id.topbar_fragment, -1);
        // 初始化数据

        pictureData = new ArrayList<>();
        monthlyData = new ArrayList<>();
        monthlyIncomeList = new ArrayList<>();
        redrawList = new ArrayList<>();

        revenuePictureFragment = (RevenuePictureFragment) mFragmentManager
                .findFragmentById(R.id.revenue_picture_fragment);

        remainTextView = (TextView) findViewById(R.id.remain);
        incomeTextView = (TextView) findViewById(R.id.income);
        withdrawTextView = (TextView) findViewById(R.id.withdraw);
        revenueThisMonthTextView = (TextView) findViewById(R.id.revenue_this_month);
        if(!StringUtils.isEmpty(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getCreateDt())){
            doctorCreateDate = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getCreateDt();
        }
        try {
            // Computed once per creation. If monthsBetween returns 3, the income series lists four
            // months, with the current month last.
            monthCount = DateUtils.monthsBetween(doctorCreateDate,DateUtils.getCurrentDate(),"yyyy-MM-dd");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Under AppKey.isZlys the withdraw button is hidden, and onClick also rejects it in case
        // it is reached.
        if(AppKey.isZlys()){
            findView(R.id.btn_redraw).setVisibility(View.GONE);
        }

        // Clicks on these ids are routed to onClick.
        setClickableItems(new int[]{R.id.layout_leijishouru,
                R.id.layout_leijitixian, R.id.btn_redraw, R.id.yiwen});

        // The dialog is shown only while an agreement is pending; no reference to it is kept.
        boolean isAgreementPedding = AgreementDialog
                .isAgreementPending();
        AgreementDialog agreement;
        if (isAgreementPedding) {
            agreement = new AgreementDialog(this);
            agreement.show();
        }
        if(AppKey.isZlys()){
            findViewById(R.id.yiwen).setVisibility(View.GONE);
            // Swaps one label word for another across the whole inflated content view, so it has
            // to run after super.onCreate has set the layout.
            TabUtils.replaceText(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), new String[]{"纳米"},new String[]{"积分"});
        }
    }

    /**
     * Fetches the account totals for the logged-in doctor. On success it stores them and refreshes
     * the views.
     */
    private void  loadDoctorAccount(){
        GetDoctorAccountById request = new GetDoctorAccountById();
        request.doctorId = ""+AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                doctorAccount = (DoctorAccount)response;
                refreshRevenueViews();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String result) {
                // On failure doctorAccount keeps its previous value and the views are not
                // refreshed.
                ToastHolder.ToastUtil.show(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortDelay);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so all figures are fetched again when the user returns from
        // another screen.
        loadDoctorAccount();

        // Bounds of the current month; endTime is shared by all four requests below.
        startTime = DateUtils.format(DateUtils.getMonthStart(), "yyyy-MM-dd HH:mm:ss");
        endTime = DateUtils.format(DateUtils.getMonthEnd(), "yyyy-MM-dd HH:mm:ss");

        // Daily amounts for the current month, handled by pictureDataCallback.
        AccountByDayAction action = new AccountByDayAction(this, AppSession.getInstance().getLoginInfo()
                .getBody().getProperties().getDoctor().getDoctorId(), startTime, endTime);

        action.setSuccessListener(pictureDataCallback);
        action.request();

        // By-type totals for the current month, handled by monthlyDataCallback.
        AccountByTypeAction actionByMonth = new AccountByTypeAction(this, AppSession
                .getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(), startTime,
                endTime);
        actionByMonth.setSuccessListener(monthlyDataCallback);
        actionByMonth.request();

        // The start moves back to the creation date, so the two remaining requests span from
        // creation through the end of the current month.
        startTime = DateUtils.format(DateUtils.parse(doctorCreateDate), "yyyy-MM-dd HH:mm:ss");

        // Monthly amounts over that span, turned into a gap-free series by monthlyIncomeCallback.
        AccountByMonthAction monthAction = new AccountByMonthAction(this, AppSession
                .getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(), startTime,
                endTime);
        monthAction.setSuccessListener(monthlyIncomeCallback);
        monthAction.request();


        // Same action type as the month-only request but over the full span. Its body becomes
        // redrawList, which is handed to TotalRevenueListActivity.
        AccountByTypeAction typeAction = new AccountByTypeAction(this, AppSession
                .getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(), startTime,
                endTime);
        typeAction.setSuccessListener(redrawDataCallback);
        typeAction.request();
    }

    /**
     * True while a GetLastUseCard request is in flight, so repeated taps return early; both
     * callbacks reset it.
     */
    private boolean isCardChecking;
    private void checkBankCardAndWithdraw(){
        if(isCardChecking){
            return;
        }
        isCardChecking = true;

        GetLastUseCard request = new GetLastUseCard();
        request.doctorId = AppSession.doctorId;
        RequestHelper.request(request,
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        isCardChecking = false;
                        // A null reply or a non-positive card id counts as no bound card.
                        if(response == null || ((DoctorBankCard)response).id <= 0){
                            showBindCardDialog();
                        }else {
                            startActivity(new Intent(getApplicationContext(), WithdrawDepositActivity.class));
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String result) {
                        isCardChecking = false;
                        ToastHolder.ToastUtil.show("请求失败！");
                    }
                });
    }

    /**
     * Non-cancelable prompt to bind a card. OK goes straight to binding for APP_MOBOLE_DOCTOR, and
     * through the password check for other app keys.
     */
    private void showBindCardDialog(){
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(
                getActivity());
        dialog.setMessage(getText(R.string.ngr_settings_revenue_weibangdingzhanghu));
        dialog.setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if(AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR){
                            BankCardBindActivity.start(RevenueActivity.this, null);
                        }else{
                            showPasswordDialog();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Balance is income minus payout computed in float. For example, income 120.50 and payout
     * 20.25 show 100.25 after NumberUtils.format. Without an account, every total shows "0.00".
     */
    private void refreshRevenueViews(){
        if(doctorAccount != null){
            remainTextView.setText(NumberUtils.format(doctorAccount.getInCome()
                    .floatValue() - doctorAccount.getPayOut().floatValue()));
            incomeTextView.setText(NumberUtils.format(doctorAccount
                    .getInCome().floatValue()));
            withdrawTextView.setText(NumberUtils.format(doctorAccount
                    .getPayOut().floatValue()));
        }else{
            remainTextView.setText("0.00");
            incomeTextView.setText("0.00");
            withdrawTextView.setText("0.00");
        }

        // The last entry is the current month because monthlyIncomeCallback always builds the
        // series with the current month last.
        if (monthlyIncomeList != null && monthlyIncomeList.size() > 0) {
            int length = monthlyIncomeList.size();
            // Takes the current month from the last entry. Element [1] may deserialize as any
            // Number, such as an Integer or a Double. Filler entries are already 0.0.
            double revenueThisMonthTemp = ((Number) monthlyIncomeList
                    .get(length - 1)[1]).doubleValue();
            revenueThisMonthTextView.setText(NumberUtils
                    .format(revenueThisMonthTemp));
        }else{
            revenueThisMonthTextView.setText("0.00");
        }
    }

    /**
     * Stores the by-type totals for the current month and passes them to the chart.
     */
    @SuppressWarnings("unchecked")
    private ActionCallbacks.RequestSuccessListener monthlyDataCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // The mapper instance is shared through Config, so setting the date format here also
            // affects its other users.
            ObjectMapper mObjectMapper = Config.jsonMapper;
            try {
                // Success is a plain substring search on the raw body before parsing; any other
                // body shows the general error toast. Parse exceptions are only logged, so fields
                // and views stay as they were.
                if (response.result.indexOf("\"code\":200") != -1) {
                    mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 accountBean = mObjectMapper
                            .readValue(response.result, BaseResponse1.class);
                    // May become null when the body is null; setTypeData then receives null.
                    monthlyData = accountBean.getBody();

                    revenuePictureFragment.setTypeData(monthlyData);
                    refreshRevenueViews();
                } else {
                    ToastHolder.ToastUtil.show(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortDelay);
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
     * Turns the current month's daily amounts into chart points keyed by day.
     */
    @SuppressWarnings("unchecked")
    private ActionCallbacks.RequestSuccessListener pictureDataCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper mObjectMapper = Config.jsonMapper;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 accountBean = mObjectMapper
                            .readValue(response.result, BaseResponse1.class);
                    ArrayList<Object[]> data = accountBean.getBody();

                    // Cleared even when the body is empty, so the chart then gets an empty list
                    // rather than stale points.
                    pictureData.clear();
                    if (data != null && data.size() > 0) {
                        int size = data.size();
                        for (int i = 0; i < size; i++) {
                            // The label keeps only the text after the last hyphen, so a value
                            // ending in "-07" becomes "07". With no hyphen, lastIndexOf gives -1
                            // and the whole string is kept.
                            String dateStr = String.valueOf(data.get(i)[0]);
                            Object[] objects = new Object[]{
                                    dateStr.substring(dateStr.lastIndexOf('-') + 1,
                                            dateStr.length()), data.get(i)[1]};
                            pictureData.add(objects);
                        }
                    }

                    revenuePictureFragment.setDailyData(pictureData);
                    refreshRevenueViews();
                } else {
                    ToastHolder.ToastUtil.show(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortDelay);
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
     * Stores the full-span by-type totals for the revenue detail screen; this callback touches no
     * chart.
     */
    @SuppressWarnings("unchecked")
    private ActionCallbacks.RequestSuccessListener redrawDataCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper mObjectMapper = Config.jsonMapper;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 accountBean = mObjectMapper
                            .readValue(response.result, BaseResponse1.class);
                    redrawList = accountBean.getBody();

                    refreshRevenueViews();
                } else {
                    ToastHolder.ToastUtil.show(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortDelay);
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
     * Builds one entry per month from the creation month to the current month, filling months the
     * server omitted with 0.0.
     */
    @SuppressWarnings("unchecked")
    private ActionCallbacks.RequestSuccessListener monthlyIncomeCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper mObjectMapper = Config.jsonMapper;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 accountBean = mObjectMapper
                            .readValue(response.result, BaseResponse1.class);
                    ArrayList<Object[]> data = accountBean.getBody();

                    // When the body is null or empty, the list is not cleared and keeps its
                    // previous contents, but the views are still refreshed.
                    if (data != null && data.size() > 0) {
                        int size = data.size();
                        monthlyIncomeList.clear();
                        // Runs monthCount + 1 times, oldest month first.
                        for (int i = 0; i <= monthCount; i++) {
                            // The last iteration uses the current month's start, which keeps the
                            // current month at the end of the list.
                            if (i == monthCount) {
                                startTime = DateUtils.format(DateUtils.getMonthStart(), "yyyy-MM-dd HH:mm:ss");
                            }else{
                                // i = 0 gives the month monthCount months ago, and each step moves
                                // one month closer.
                                startTime = DateUtils.format(DateUtils.getMonthsAgo(monthCount-i), "yyyy-MM-dd HH:mm:ss");
                            }

                            //获取月份组合 13/04
                            String monthStr = startTime.substring(2, 4) + "/"
                                    + startTime.substring(5, 7);

                            // Only the first server entry matching the month is used.
                            boolean find = false;
                            for (int index = 0; index < size; index++) {
                                String dateStr = (String) data.get(index)[0];
                                // The server month is normalised before comparing. A 6-character
                                // value has a one-digit month at index 5 and gets a "0" prefix, so
                                // month 4 becomes "04"; otherwise characters 5 and 6 are used.
                                // Characters 2 and 3 give the two-digit year on both sides.
                                if (monthStr.equals(dateStr.substring(2, 4) + "/"
                                        + (dateStr.length() == 6 ? "0" + dateStr.substring(5, 6)
                                        : dateStr.substring(5, 7)))) {
                                    Object[] objects = new Object[]{monthStr,
                                            data.get(index)[1]};
                                    monthlyIncomeList.add(objects);
                                    find = true;
                                    break;
                                }
                            }
                            if (!find) {
                                Object[] tempObjects = new Object[]{monthStr, 0.0};
                                monthlyIncomeList.add(tempObjects);
                            }
                        }
                    }
                    refreshRevenueViews();
                } else {
                    ToastHolder.ToastUtil.show(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortDelay);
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
     * Topbar clicks: the left icon closes the screen, and the right icon opens the card selection
     * screen.
     */
    @Override
    public void handle(View view, Object object) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.left) {
                super.finish();
            } else if(id == R.id.right) {
                SelectCreditCardActivity.start(this, false);
            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    /**
     * Supplies setup objects by exact fragment class; any other class gets null.
     */
    @Override
    public Object getInstanceParam(Object instance) {
        Object obj = null;
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.ngr_settings_my_revenue).toString());
            // The bank-card icon on the right is added only when AppKey.isZlys is false.
            if(!AppKey.isZlys()) {
                param.setRightId(R.drawable.ngr_settings_yinghangka);
            }
            obj = param;
        } else if (instance.getClass() == RevenuePictureFragment.class) {
            RevenuePictureFragment.RevenuePictureParam param = new RevenuePictureFragment.RevenuePictureParam();
            param.setLayoutId(R.layout.ngr_settings_fragment_revenue_picture);
            obj = param;
        }
        return obj;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_leijishouru) {
            // Passes the current fields as they stand; they may still be null or empty if their
            // replies have not arrived.
            TotalRevenueListActivity.start(this, doctorAccount,monthlyIncomeList, redrawList);

        } else if (id == R.id.layout_leijitixian) {
            RedrawDetailListActivity.start(this);
        } else if (id == R.id.btn_redraw) {
            if(AppKey.isZlys()){
                ToastHolder.ToastUtil.show("不支持兑换", Toast.LENGTH_SHORT);
                return;
            }
            // Withdrawal needs the account totals, so the user is asked to wait until
            // loadDoctorAccount has succeeded.
            if(doctorAccount == null){
                ToastHolder.ToastUtil.show("正在获取账户信息中，请稍后", Toast.LENGTH_SHORT);
                return;
            }

            checkBankCardAndWithdraw();
        } else if (id == R.id.yiwen) {
            // Opens a fixed help page in WebViewActivity, with a title from resources.
            WebViewActivity
                    .start(v
                                    .getContext(),
                            "http://slides.health-app.example/doc/income_info/",
                            getResources()
                                    .getString(
                                            R.string.ngr_settings_revenve_frequently));
        }
    }

    /**
     * Asks for the login password before card binding. Binding starts only when the entered text
     * matches the stored password.
     */
    public void showPasswordDialog() {
        final View dialogView = LayoutInflater.from(
                getActivity()).inflate(
                R.layout.ngr_settings_view_dialog_configpwd, null);
        if(AppKey.isZlys()){
            TextView  detailText =  (TextView) dialogView.findViewById(R.id.detail);
            detailText.setText("为了确保您的账户安全，请先输入您的示例平台登陆密码");
        }
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(getActivity());
        dialog.setView(dialogView);
        dialog.setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        String passwords = null;
                        if (LoginManager.getInstance().getPassword() != null) {
                            passwords = LoginManager.getInstance().getPassword();
                        }

                        String pwd = ((TextView) dialogView
                                .findViewById(R.id.content)).getText()
                                .toString();

                        // Both the stored and the entered values must be non-empty. The stored
                        // value is compared with StringUtils.md5 of the entry, so it must be held
                        // in the same form as that output.
                        if (!StringUtils.isEmpty(passwords) && !StringUtils.isEmpty(pwd)) {
                            if (passwords
                                    .equals(StringUtils.md5(pwd))) {
                                BankCardBindActivity.start(RevenueActivity.this, null);
                            } else {
                                showPasswordErrorDialog();
                            }
                        } else {
                            showPasswordErrorDialog();
                        }
                        // The dialog closes after either outcome, including when the error dialog
                        // opens.
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Reports a wrong or empty password and offers navigation to the password reset screen.
     */
    private void showPasswordErrorDialog() {
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(
                getActivity());
        dialog.setMessage(getString(R.string.ngr_settings_me_password_error_hint));
        dialog.setCancelable(false).setPositiveButton(R.string.ngr_settings_forget_pwd_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Navigates by ARouter route path rather than by activity class.
                        ARouter.getInstance().build("/main/forgetpwd").navigation();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
