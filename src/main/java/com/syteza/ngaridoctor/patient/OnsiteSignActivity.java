/*
 * Lets the logged-in doctor sign a patient. The screen shows the doctor's profile and the server's
 * sign price and duration, collects a patient and patient types, and submits after a confirm
 * dialog. The patient arrives as an EventBus Patient event, and the types return from
 * PatientTypeActivity through onActivityResult. Each path rechecks the sign button once the
 * other's text is present. The button stays gray and inactive until the type, name and sex-age
 * texts are all non-empty. A successful save posts InformRefreshEvent and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveOnsiteSign;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.OnsiteSignBean;
import com.syteza.ngaridoctor.http.request.OnsiteSignAgreementRequest;
import com.syteza.ngaridoctor.http.request.OnsiteSignRequest;
import com.syteza.ngaridoctor.http.response.OnsiteSignResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OnsiteSignActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private TextView titleView;

    private ImageView photoView;
    private TextView nameView;
    private TextView proTitleView;
    private TextView departmentView;
    private TextView organView;

    private View signPatientView;
    private TextView signPatientNameView;
    private TextView patientSexAgeView;
    private TextView signPriceView;
    private TextView signDurationView;

    private TextView agreementView;
    private TextView signButton;

    /**
     * Read once in onCreate from the login session and used for the header views and the submitted
     * bean.
     */
    private Doctor doctor;
    /**
     * Null until a Patient event arrives; showConfirmDialog checks it, and submitSign relies on
     * that check.
     */
    private Patient patient;
    /**
     * The raw price from the server, kept for submission; the shown text is formatted separately
     * and stays null if the load returns nothing.
     */
    private Double signPrice;
    private TextView signPatientTypeView;

    /**
     * Holds the last selection returned by PatientTypeActivity, while patientLabels holds just
     * their keys in the same order; the labels are both sent back to that activity and submitted
     * with the sign.
     */
    private ArrayList<DicItem> patientTypes = new ArrayList<>();
    private ArrayList<String> patientLabels = new ArrayList<>();

    /**
     * Opens the screen with no extras; everything it shows comes from AppSession and the server.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, OnsiteSignActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_onsite_sign);

        // Must run before initViews, which fills the header views from this doctor.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

        initViews();

        loadSignInfo();

        // Registers for the Patient events handled in onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void updatePriceAndDuration(String signPrice, String signDuration) {
        signPriceView.setText(signPrice);
        signDurationView.setText(signDuration);
    }

    /**
     * Fetches the sign settings for the current doctor and fills the price and duration views.
     */
    private void loadSignInfo() {
        OnsiteSignRequest request = new OnsiteSignRequest();
        request.doctorId = Integer.valueOf(AppSession.doctorId);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                OnsiteSignResponse response = (OnsiteSignResponse) result;
                // A null response leaves the views as laid out and signPrice null.
                if (response == null) {
                    return;
                }
                ConsultSet consultInfo = response.consultSet;
                signPrice = consultInfo.getSignPrice();
                String sign = null;
                // A positive price such as 150 shows NumberUtils' formatting of 150 followed by
                // the per-year unit string; zero or less shows the free string instead.
                if (consultInfo.getSignPrice().doubleValue() > 0) {
                    sign = NumberUtils.format(consultInfo.getSignPrice().doubleValue()) + OnsiteSignActivity.this.getString(PatientResources.StringRes2.ngr_patient_yuan_per_year);
                }
                else {
                    //免费
                    sign = OnsiteSignActivity.this.getString(PatientResources.StringRes2.ngr_patient_free);
                }
                String duration = null;
                // An empty sign time shows a fixed placeholder; otherwise the value is followed by
                // the year unit, so "2" reads as 2 plus that unit.
                if (StringUtils.isEmpty(consultInfo.getSignTime())) {
                    duration = "无";
                }
                else {
                    duration = consultInfo.getSignTime() + OnsiteSignActivity.this.getString(PatientResources.StringRes2.year);
                }

                updatePriceAndDuration(sign, duration);

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String error) {
                // Only error code 609 shows the server's message; any other failure leaves the
                // default texts with no feedback.
                if (errorCode == 609) {
                    ToastHolder.ToastUtil.show(error);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases this activity from AppSession only when it is closing, not when it is merely
        // paused.
        if (this.isFinishing()) {
            AppSession.getInstance().release(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(PatientResources.IdRes2.llback);
        // These views click through mNoDoubleClickListener, and onClick below tells them apart by
        // id.
        backLayout.setOnClickListener(mNoDoubleClickListener);
        titleView = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
        titleView.setText("上门签约");
        photoView = (ImageView) findViewById(PatientResources.IdRes2.iv_photo);
        DoctorUiHelper.loadDoctorAvatar(doctor, photoView);
        nameView = (TextView) findViewById(PatientResources.IdRes2.name);
        nameView.setText(doctor.getName());
        proTitleView = (TextView) findViewById(PatientResources.IdRes2.protitle);
        proTitleView.setText(doctor.getProTitleText());
        departmentView = (TextView) findViewById(PatientResources.IdRes2.dep);
        departmentView.setText(doctor.organProfessionText);
        organView = (TextView) findViewById(PatientResources.IdRes2.organ);
        organView.setText(doctor.getOrganText());

        signPriceView = (TextView) findViewById(PatientResources.IdRes2.tv_sign_price);
        signPatientView = (View) findViewById(PatientResources.IdRes2.sign_patient);
        signPatientView.setOnClickListener(mNoDoubleClickListener);
        signPatientNameView = (TextView) findViewById(PatientResources.IdRes2.tv_sign_patient);
        patientSexAgeView = (TextView) findViewById(PatientResources.IdRes2.tv_patient_sex_age);
        signDurationView = (TextView) findViewById(PatientResources.IdRes2.tv_sign_duration);

        agreementView = (TextView) findViewById(PatientResources.IdRes2.tv_agreement);
        agreementView.setOnClickListener(mNoDoubleClickListener);
        signButton = (TextView) findViewById(PatientResources.IdRes2.tv_sign);
        // The button starts gray and gets no click listener here; updateSignButton is what enables
        // it.
        signButton.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_gray);

        RelativeLayout signPatientTypeLayout = (RelativeLayout) findViewById(PatientResources.IdRes2.sign_patient_type);
        signPatientTypeView = (TextView) findViewById(PatientResources.IdRes2.tv_sign_patient_type);
        signPatientTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the keys already chosen, so the type screen receives the current
                // selection.
                PatientTypeActivity.start(OnsiteSignActivity.this, patientLabels);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK result is read as a patient-type selection
        // from the "patienttype" extra.
        if (resultCode == RESULT_OK) {
            patientTypes = (ArrayList<DicItem>) data.getSerializableExtra("patienttype");
            patientLabels.clear();
            // Joins type texts with "、": for types A and B the loop builds "A、B、", and the delete
            // below trims the last mark to give "A、B". A single type gets no mark and nothing is
            // trimmed, and an empty list gives empty text and no labels.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < patientTypes.size(); i++) {
                sb.append(patientTypes.get(i).getText());

                if (patientTypes.size() > 1) {
                    sb.append("、");
                }
                patientLabels.add(patientTypes.get(i).getKey());
            }
            if (patientTypes.size() > 1) {
                sb.delete(sb.length() - 1, sb.length());
            }
            signPatientTypeView.setText(sb.toString());
            // Rechecks the button only when a patient is already chosen; with no patient the
            // button is still gray, so nothing needs changing.
            if (signPatientNameView.getText().toString().length() != 0) {
                updateSignButton();
            }
        }
    }


    /**
     * Enabling attaches mNoDoubleClickListener and switches to the blue background. Clearing any
     * of the three texts removes the listener again, so taps on a gray button do nothing.
     */
    private void updateSignButton() {
        if (signPatientTypeView.getText().toString().length() == 0 || signPatientNameView.getText().toString().length() == 0 || patientSexAgeView.getText().length() == 0) {
            signButton.setOnClickListener(null);
            signButton.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_gray);
        }
        else {
            signButton.setOnClickListener(mNoDoubleClickListener);
            signButton.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_blue);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Patient, so the view updates here
     * need no thread switch.
     */
    public void onEventMainThread(Patient patient) {
        try {
            // Set before any parsing, so a birthday that fails to parse still replaces the stored
            // patient. The age is then left out of the shown text.
            OnsiteSignActivity.this.patient = patient;
            String name = patient.getPatientName() + "　";
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
            String age = patient.getBirthday();
            // Sex code "1" shows the male text; any other value, including null, shows the female
            // text.
            String nameTitl = "1".equals(patient.getPatientSex()) ? "男" : "女";
            String ageText = "";
            // A birthday such as "1980-05-01" is parsed and passed to DateUtils.calculateAge,
            // giving the age followed by the age unit; a null or malformed birthday leaves the age
            // out.
            try {
                ageText = DateUtils.calculateAge(simpledateformat.parse(age)) + "岁　";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The shown text is the sex, a full-width space, then the age part with its own
            // trailing full-width space, then the patient type string.
            String sexTitle = nameTitl + "　" + ageText;
            String type = sexTitle + patient.getPatientTypeString();
            patientSexAgeView.setText(type);
            signPatientNameView.setText(name);
            // Mirrors onActivityResult: the button is rechecked only when a type is already
            // chosen.
            if (signPatientTypeView.getText().toString().length() != 0) {
                updateSignButton();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, and the key is still passed on to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == PatientResources.IdRes2.llback) {
            exit();
        }
        else if (id == PatientResources.IdRes2.sign_patient) {
            // Opens the add-patient route with fromSignPage set to true.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/transfer/addpatient").withBoolean("fromSignPage", Boolean.valueOf(true)).navigation(getActivity());

        }
        else if (id == PatientResources.IdRes2.tv_agreement) {
            openAgreement();
        }
        else if (id == PatientResources.IdRes2.tv_sign) {
            showConfirmDialog();
        }
    }

    private void openAgreement() {
        // Asks the server for the organ's agreement file and opens it in WebViewActivity.
        OnsiteSignAgreementRequest request = new OnsiteSignAgreementRequest();
        request.organId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getOrganId();
        request.agreeType = 0;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                String url = Config.signInfoUrl;
                // An empty result or "0" keeps the default Config.signInfoUrl; any other value is
                // a file name under the upload path, so "x.html" opens Config.baseHost +
                // "upload/x.html".
                if (!StringUtils.isEmpty(result) && !"0".equals(result)) {
                    url = Config.baseHost + "upload/" + result;
                }
                com.syteza.ngaridoctor.publicmodule.WebViewActivity.start(OnsiteSignActivity.this, url, null);
            }
        }, new RequestHelper.ObjectFailCallback() {
            // Failures are ignored, so a failed request opens nothing.
            @Override
            public void onFail(int errorCode, String error) {

            }
        });

    }

    private ActionCallbacks.RequestSuccessListener signSuccessCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // Success is found by matching the literal text "code":200 in the raw body, with no
            // space after the colon.
            if (info.result.indexOf("\"code\":200") != -1) {
                // On success it shows the sign-success toast, posts InformRefreshEvent on the
                // default bus and closes this screen.
                ToastHolder.ToastUtil.show(getResources().getString(PatientResources.StringRes2.ngr_patient_signsuccess));
                EventBus.getDefault().post(new InformRefreshEvent());
                finish();
            }
            else {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    // Only code 609 shows the server message; other codes, and bodies that are not
                    // valid JSON, end with no feedback.
                    if (jsonObject.getInt("code") == 609) {
                        ToastHolder.ToastUtil.show(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private ActionCallbacks.FailCallback signFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errorCode, String error) {
            // Transport-level failures get a generic short toast, whatever the code.
            ToastHolder.ToastUtil.show(PatientResources.StringRes2.ngr_patient_operation_failed, Config.shortDelay);
        }
    };

    /**
     * Needs patient to be set; it is reached only through the confirm button that
     * showConfirmDialog builds after checking that.
     */
    private void submitSign() {
        OnsiteSignBean bean = new OnsiteSignBean();
        bean.requestMpiId = patient.getMpiId();
        bean.organ = doctor.getOrgan();
        bean.depart = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment();
        bean.doctor = doctor.doctorId;
        bean.signPrice = signPrice;
        bean.patientLabel = patientLabels;

        String cardNo = null;
        String cardType = null;
        // Card details are sent only when the patient type is not "1". A single health card wins
        // over the list, otherwise the first card in the list is used, and with neither both
        // values stay null.
        if (!"1".equals(patient.getPatientType())) {
            if (patient.getHealthCard() != null) {
                cardNo = patient.getHealthCard().getCardId();
                cardType = patient.getHealthCard().getCardType();
            }
            else {
                if (patient.getHealthCards() != null && patient.getHealthCards().size() > 0) {
                    cardNo = patient.getHealthCards().get(0).getCardId();
                    cardType = patient.getHealthCards().get(0).getCardType();
                }
            }
        }

        SaveOnsiteSign request = new SaveOnsiteSign(OnsiteSignActivity.this, bean, cardType, cardNo);
        request.setSuccessListener(signSuccessCallback);
        request.setFailCallback(signFailCallback);
        request.send();
    }

    /**
     * Wraps a Dialog built from the sign layout and exposes the four patient text views for the
     * caller to fill. It dismisses itself when the cancel view is tapped.
     */
    public class SignConfirmDialog {
        private Dialog dialog;
        View contentView;

        public TextView nameView;
        public TextView idView;
        public TextView typeView;
        public TextView numberView;
        private TextView messageView;
        private Button positiveButton;
        private View cancelView;

        private Context context;

        public SignConfirmDialog(Context context) {
            this.dialog = new Dialog(context, PatientResources.DialogLayout.sign_dialog);
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(PatientResources.LayoutRes.ngr_patient_dialog_layout_sign, null);
            dialog.setContentView(contentView);

            nameView = (TextView) contentView.findViewById(PatientResources.IdRes2.tv_patient_name);
            idView = (TextView) contentView.findViewById(PatientResources.IdRes2.tv_patient_id);
            typeView = (TextView) contentView.findViewById(PatientResources.IdRes2.tv_patient_type);
            numberView = (TextView) contentView.findViewById(PatientResources.IdRes2.tv_patient_number);

            positiveButton = (Button) contentView.findViewById(PatientResources.IdRes2.mBtnPositive);
            messageView = (TextView) contentView.findViewById(PatientResources.IdRes2.message);
            cancelView = contentView.findViewById(PatientResources.IdRes2.cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        }

        public void show() {
            // Guards against showing the same dialog twice.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Makes the button visible and routes its clicks to listener.
         */
        public void setPositiveButton(String text, View.OnClickListener listener) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
            positiveButton.setOnClickListener(listener);
        }

        public void setCancelable(boolean bool) {
            dialog.setCancelable(bool);
        }
    }

    private void showConfirmDialog() {
        // Does nothing until a patient has been chosen.
        if (patient == null) {
            return;
        }

        final SignConfirmDialog dialog = new SignConfirmDialog(OnsiteSignActivity.this);
        dialog.nameView.setText(patient.getPatientName());
        dialog.idView.setText(patient.certificate);
        dialog.typeView.setText(patient.getPatientTypeString());
        dialog.numberView.setText(patient.getMobile());
        dialog.setPositiveButton(getResources().getString(PatientResources.StringRes2.ngr_patient_action_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses right after starting the save; the outcome is handled in
                // signSuccessCallback or signFailCallback.
                submitSign();
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the cancel view or the confirm button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
