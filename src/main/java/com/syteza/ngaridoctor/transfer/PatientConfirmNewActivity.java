/*
 * Shows a patient's record for confirmation and, when the patient's loginId matches the logged-in
 * doctor's, lets the doctor edit the name, phone, payment type and insurance card number before
 * returning the patient to SelectPatientActivity. onCreate reads the Patient extra, looks up the
 * views, locks the form for other doctors' patients, and bindPatientData fills the fields and
 * attaches the focus, text and click listeners. onStart loads the health-card type dictionary into
 * yibaoTypes and inputCardTypes, which the type picker and the save path both read. Saving checks
 * the fields and builds a new Patient. If the patient has no certificate it is posted on EventBus
 * at once; otherwise it is submitted to the server and the server's copy is posted, followed by
 * navigation back.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.DatePickerView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SubmitPatientAction;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.http.PatientApi;
import com.syteza.ngaridoctor.utils.CardUtils;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields that the listeners, the picker dialog and the save path read and
 * write in turn. patientTypeCode starts as "1" and is replaced with the patient's own type in
 * bindPatientData.
 */
public class PatientConfirmNewActivity extends SysFragmentActivity {

    /**
     * onCreate reads the patient back with getSerializableExtra and a cast, so the Patient must
     * round-trip as a Serializable extra.
     */
    public static void startWithFlags(Context context, Patient patient, boolean justForLook, boolean isShowSoftInput) {
        Intent intent = new Intent(context, PatientConfirmNewActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("justForLook", justForLook);
        intent.putExtra("isShowSoftInput", isShowSoftInput);
        context.startActivity(intent);
    }

    /**
     * Same launch as startWithFlags, with only the patient extra set.
     */
    public static void startWithPatient(Context context, Patient patient) {
        Intent intent = new Intent(context, PatientConfirmNewActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * Shows the certificate kind, or the labels 监护人 or 证件号码 that bindPatientData sets for guardian
     * or empty certificates.
     */
    TextView certificateTypeView;
    private TextView centerTitleView;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private TextView rightTextView;
    private ImageView rightIcon;
    /**
     * Holds today's date as yyyy-MM-dd, set once in initViews.
     */
    private String currentDate;
    private EditText nameEdit;// 姓名
    private SysEditText certificateEdit;// 证件号码
    private TextView patientTypeTextView;// 患者类型
    private SysEditText phoneEdit;// 手机号
    private TextView sexTextView;// 性别
    private TextView birthTextView;// 出生日期
    private LinearLayout yibaoNumberLayout;// 医保卡号
    private LinearLayout patientTypeLayout;// 患者类型
    private RadioButton selfRadioButton;
    private RadioButton hospitalRadioButton;
    private SysEditText yibaoNumberEdit;
    /**
     * Starts as the same object as originalPatient. It is replaced by the server's copy after a
     * successful submit, and that copy is what gets posted.
     */
    private Patient currentPatient;
    /**
     * Keeps the patient as it was passed in. savePatientInfo copies its labels into the outgoing
     * Patient.
     */
    private Patient originalPatient;
    /**
     * Set by every focus change on the name, phone and card fields, and by taps on the name and
     * phone rows. Once true, exitPage asks for confirmation before finishing, even if no text was
     * actually edited.
     */
    private boolean infoChanged = false;
    /**
     * Each icon shows either the edit drawable (ngr_appoint_xiugai) or the delete drawable
     * (del_icon). Its click handler decides whether to focus the field or clear it.
     */
    private ImageView numberClearIcon, nameClearIcon, phoneClearIcon;
    /**
     * Updated by the focus listeners. A tap on a clear icon empties the field only while that
     * field's flag is true; otherwise the tap just focuses it.
     */
    private boolean nameFocused = false, phoneFocused = false, cardFocused = false;

    /**
     * Uses the default locale. It only formats currentDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * "1" means self-pay in this screen: the radio buttons, the health-card check and the picker
     * defaults all test for it. Other values are dictionary keys, which are parsed as int when a
     * health card is built.
     */
    private String patientTypeCode = "1";
    /**
     * Texts of the dictionary entries whose inputCardNo property is "true". Stays null until the
     * dictionary loads, and the card row is shown only for these types.
     */
    private List<String> inputCardTypes;
    /**
     * Set in savePatientInfo when the name, type text, phone or a non-empty certificate differs
     * from the original. It controls the modify-success toast after a submit.
     */
    private boolean infoModified = false;
    private String idcard = "";
    /**
     * Accepts only ASCII letters, CJK ideographs, spaces and the two middle-dot characters, over
     * the whole string.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020\\·\\•]+$");

    /**
     * True when there is no patient, or when the patient's loginId equals the logged-in doctor's.
     * A null loginId gives false, so such a patient opens read-only.
     */
    private boolean isSelfPatient() {
        if (currentPatient == null || (currentPatient.getLoginId() != null && currentPatient.getLoginId().equals(AppSession.doctor.loginId))) {
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the login check, so the content view exists even when setup
        // stops early.
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_patientconfirm);

        // When checkLogin fails, setup stops here. No patient is read and no views or listeners
        // are bound.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        Intent i = getIntent();
        // Both fields point at the same deserialized object. Without the extra, both stay null and
        // bindPatientData returns immediately.
        if (i.getSerializableExtra("patient") != null) originalPatient = currentPatient = (Patient) i.getSerializableExtra("patient");

        // Must run before the lock-down block below, which uses nameEdit, phoneEdit, nameClearIcon
        // and patientTypeLayout.
        initViews();

        //非当前登录用户的患者不可修改信息
        if (!isSelfPatient()) {
            // Disables the row containers, the edit fields and both radio buttons, and hides every
            // clear icon. The listeners' isEnabled checks then keep the edit icon and avoid
            // opening the keyboard.
            findViewById(AppResources.IdRes2.ll_name).setEnabled(false);
            findViewById(AppResources.IdRes2.ll_phone).setEnabled(false);
            findViewById(AppResources.IdRes2.ll_number).setEnabled(false);
            nameEdit.setEnabled(false);
            nameEdit.setFocusable(false);

            nameClearIcon.setEnabled(false);

            nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
            phoneEdit.setEnabled(false);
            findViewById(AppResources.IdRes2.rb_self).setEnabled(false);
            findViewById(AppResources.IdRes2.rb_hospital).setEnabled(false);
            patientTypeLayout.setEnabled(false);

            findViewById(AppResources.IdRes2.img_delname).setVisibility(View.GONE);
            findViewById(AppResources.IdRes2.img_delphone).setVisibility(View.GONE);
            findViewById(AppResources.IdRes2.img_delnumber).setVisibility(View.GONE);
            findViewById(AppResources.IdRes2.img_yibaoquyu).setVisibility(View.GONE);
            ((TextView) findViewById(AppResources.IdRes2.tv_patient_confirm_tip)).setText("请核对信息，如有错误让患者修改");

            ((TextView) findViewById(AppResources.IdRes2.tv_yibaotype)).setText(currentPatient.patientType.equals("1") ? "自费" : "医保");
            findViewById(AppResources.IdRes2.tv_yibaotype).setVisibility(View.VISIBLE);
            findViewById(AppResources.IdRes2.rg_group).setVisibility(View.GONE);
        }
        // Runs after the lock-down so the field values are filled whether or not the form is
        // editable.
        bindPatientData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view this screen uses and sets the title texts. The ids passed to
     * setClickableItems are the three that onClick below dispatches: back, save and the
     * patient-type row.
     */
    private void initViews() {
        numberClearIcon = (ImageView) findViewById(AppResources.IdRes2.img_delnumber);
        nameClearIcon = (ImageView) findViewById(AppResources.IdRes2.img_delname);
        phoneClearIcon = (ImageView) findViewById(AppResources.IdRes2.img_delphone);
        yibaoNumberLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_yibaonum);
        patientTypeLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_patienttypeplace);
        selfRadioButton = (RadioButton) findViewById(AppResources.IdRes2.rb_self);
        hospitalRadioButton = (RadioButton) findViewById(AppResources.IdRes2.rb_hospital);
        yibaoNumberEdit = (SysEditText) findViewById(AppResources.IdRes2.tv_yibao_number);
        yibaoNumberEdit.setMaxLengthShow(false);
        // Tapping the patient-info label opens the patient detail screen for currentPatient's
        // mpiId.
        findViewById(AppResources.IdRes2.tv_patientinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatientDetail();
            }
        });
        certificateTypeView = (TextView) findViewById(AppResources.IdRes2.tv_IdcardText);
        centerTitleView = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        centerTitleView.setText(AppResources.Strings.ngr_appoint_zhuanzhen_patientconfirmtip);
        backLayout = (LinearLayout) findViewById(AppResources.IdRes2.llback);
        rightLayout = (LinearLayout) findViewById(AppResources.IdRes2.llrigtht);
        // The right-hand title area gets the no-double-click listener but is then hidden. Its icon
        // ends up hidden too, since the second visibility call wins.
        rightLayout.setOnClickListener(mNoDoubleClickListener);
        rightLayout.setVisibility(View.GONE);
        rightIcon = (ImageView) findViewById(AppResources.IdRes2.iv_top_right);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightTextView = (TextView) findViewById(AppResources.IdRes2.lblright);
        rightTextView.setText(AppResources.Strings.ngr_appoint_zhuanzhen_patientdetailtip);
        rightTextView.setTextColor(getResources().getColor(AppResources.Colors.white));
        rightTextView.setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(AppResources.IdRes2.et_name);
        certificateEdit = (SysEditText) findViewById(AppResources.IdRes2.et_card);
        patientTypeTextView = (TextView) findViewById(AppResources.IdRes2.tv_patienttype);
        phoneEdit = (SysEditText) findViewById(AppResources.IdRes2.et_phone);
        sexTextView = (TextView) findViewById(AppResources.IdRes2.lbl_sex);
        birthTextView = (TextView) findViewById(AppResources.IdRes2.tv_birth);
        setClickableItems(AppResources.IdRes2.llback, AppResources.IdRes2.btn_save, AppResources.IdRes2.ll_patienttypeplace);
        currentDate = sdf.format(new Date());
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadPatientTypes();
    }

    private List<YibaotypeModel> yibaoTypes = new ArrayList<>();

    /**
     * Requests the health-card type dictionary and fills two lists from it. yibaoTypes feeds the
     * picker; inputCardTypes decides whether a card number row is shown.
     */
    private void loadPatientTypes() {
        GetHealthCardTypeDict task = new GetHealthCardTypeDict();
        RequestHelper.request(task, new RequestHelper.SuccessObjectCallback() {
            @Override
            public void onSuccess(Serializable success) {
                GetHealthCardTypeDictResponse response = (GetHealthCardTypeDictResponse) success;
                // Builds fresh lists on each success instead of clearing the old ones, so a list
                // handed to an open picker is not changed underneath it.
                yibaoTypes = new ArrayList<>();
                inputCardTypes = new ArrayList<>();
                int size = response.items.size();
                for (int i = 0; i < size; i++) {
                    YibaotypeModel item = response.items.get(i);
                    // Drops the plain 自费 and 医保 entries, leaving only specific insurance types for
                    // the picker.
                    if (item != null && !item.getText().equals("自费") && !item.getText().equals("医保")) {
                        yibaoTypes.add(item);
                    }
                    // The property is compared as the string "true". Any other value, or missing
                    // properties, leaves the type out of inputCardTypes.
                    if (item != null && item.getProperties() != null && item.getProperties().getInputCardNo().equals("true")) {
                        inputCardTypes.add(item.getText());
                    }
                }
            }
        }, new RequestHelper.FailCallback() {
            // On failure nothing changes. yibaoTypes stays empty on a first load, so
            // showPatientTypePicker returns without opening anything.
            @Override
            public void onFail(int code, String msg) {

            }
        }, null);
    }

    /**
     * Fills every field from currentPatient and wires the per-field listeners. It returns early
     * when there is no patient, which leaves the layout's defaults and no listeners.
     */
    private void bindPatientData() {
        if (currentPatient == null) {
            return;
        } else {
            // Certificate types 1 to 6 get a label. Any other value keeps whatever text the layout
            // already has.
            switch (currentPatient.certificateType) {
                case 1:
                    certificateTypeView.setText("身份证");
                    break;
                case 2:
                    certificateTypeView.setText("护照");
                    break;

                case 3:
                    certificateTypeView.setText("军官证");
                    break;
                case 4:
                    certificateTypeView.setText("台胞证");
                    break;
                case 5:
                    certificateTypeView.setText("回乡证");
                    break;
                case 6:
                    certificateTypeView.setText("港澳台居民居住证");
                    break;
            }
        }

        nameEdit.setText(currentPatient.getPatientName());
        // Any focus change, gained or lost, sets infoChanged. Gaining focus on an enabled field
        // toggles the keyboard and refreshes the icon; losing focus hides the keyboard and
        // restores the edit icon.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                infoChanged = true;
                nameFocused = hasFocus;
                if (hasFocus && nameEdit.isEnabled()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    updateNameClearIcon();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                }

            }
        });
        // Refreshes the name icon after every edit, so it becomes the delete icon once text exists
        // and back to edit when emptied.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNameClearIcon();
            }
        });
        // For a guardian, only the part before the first "-" is shown. For example, "ABC-01" shows
        // "ABC". The save path then sends the full stored certificate instead.
        if (currentPatient.guardianFlag) {
            certificateTypeView.setText("监护人");
            // An empty certificate shows the placeholder 未完善 and a generic label. The same
            // emptiness later makes savePatientInfo skip the server.
            if (StringUtils.isEmpty(currentPatient.certificate)) {
                certificateEdit.setText("未完善");
                certificateTypeView.setText("证件号码");
            } else {
                certificateEdit.setText(currentPatient.certificate.split("-")[0]);
            }
        } else {
            if (StringUtils.isEmpty(currentPatient.certificate)) {
                certificateEdit.setText("未完善");
                certificateTypeView.setText("证件号码");
            } else {
                // Only type 1 certificates go through formatIdCard. savePatientInfo strips spaces
                // from this field before using it.
                if (currentPatient.certificateType == 1) {
                    certificateEdit.setText(AppUtils.formatIdCard(currentPatient.certificate));
                } else {
                    certificateEdit.setText(currentPatient.certificate);
                }
            }
        }
        patientTypeTextView.setText(currentPatient.patientTypeText);
        phoneEdit.setMaxLengthShow(false);
        // Shown formatted. Save removes spaces and then requires exactly 11 characters.
        phoneEdit.setText(AppUtils.formatPhone(currentPatient.getMobile()));
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override

            public void onFocusChange(View v, boolean hasFocus) {
                infoChanged = true;
                phoneFocused = hasFocus;
                if (hasFocus && phoneEdit.isEnabled()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    updatePhoneClearIcon();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    phoneClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                }
            }
        });
        // Reformats the number as it is typed and keeps the cursor at the end.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself before setText. Otherwise the reformatting edit
                // would call this same method again; it is re-added once the text and cursor are
                // set.
                phoneEdit.removeTextChangedListener(this);
                String string1 = phoneEdit.getText().toString();
                phoneEdit.setText(AppUtils.formatPhone(string1));
                phoneEdit.setSelection(phoneEdit.getText().length());
                phoneEdit.addTextChangedListener(this);
                updatePhoneClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Restores the patient's stored type. Any value other than "1" selects the insurance
        // radio, shows the type row and remembers the text in selectedPatientType so the picker
        // preselects it.
        patientTypeCode = currentPatient.getPatientType();
        if (!patientTypeCode.equals("1")) {
            hospitalRadioButton.setChecked(true);
            patientTypeTextView.setText(currentPatient.patientTypeText);
            patientTypeLayout.setVisibility(View.VISIBLE);
            selectedPatientType = currentPatient.patientTypeText;
            // Only the first health card's id is shown. The row stays hidden when the patient has
            // no cards.
            if (CollectionUtils.isNotEmpty(currentPatient.getHealthCards())) {
                yibaoNumberLayout.setVisibility(View.VISIBLE);
                yibaoNumberEdit.setText(currentPatient.getHealthCards().get(0).getCardId());
            } else {
                yibaoNumberLayout.setVisibility(View.GONE);
            }
        } else {
            // For self-pay, the type and card rows are hidden and the card field is emptied, so
            // save builds no health card.
            selfRadioButton.setChecked(true);
            patientTypeLayout.setVisibility(View.GONE);
            yibaoNumberLayout.setVisibility(View.GONE);
            yibaoNumberEdit.setText("");
        }
        yibaoNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                infoChanged = true;
                cardFocused = hasFocus;
                if (hasFocus && yibaoNumberEdit.isEnabled()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    updateCardClearIcon();
                } else {
                    numberClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                }

            }
        });
        yibaoNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCardClearIcon();
            }
        });
        // Returns the form to self-pay. Clearing the type text also stops savePatientInfo from
        // mapping a dictionary key onto patientTypeCode.
        selfRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfRadioButton.setChecked(true);
                patientTypeLayout.setVisibility(View.GONE);
                patientTypeCode = "1";
                patientTypeTextView.setText("");
                yibaoNumberLayout.setVisibility(View.GONE);
            }
        });
        // Opens the type picker. If the current code is "1" or "2", it is set to "3301" with the
        // text 杭州医保 right away. For example, a self-pay patient who taps here gets code "3301"
        // even if the picker is cancelled or has no data.
        hospitalRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hospitalRadioButton.setChecked(true);
                patientTypeLayout.setVisibility(View.VISIBLE);
                showPatientTypePicker(yibaoTypes);
                if (patientTypeCode.equals("1") || patientTypeCode.equals("2")) {
                    patientTypeCode = "3301";
                    patientTypeTextView.setText("杭州医保");
                }
            }

        });
        // Sex "1" shows the male string; every other value, including null, shows the female
        // string.
        if ("1".equals(currentPatient.getPatientSex())) {
            sexTextView.setText(getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_sexboy));
        } else {
            sexTextView.setText(getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_sexgirl));
        }
        // Keeps only the part before the first space. For example, "1990-01-02 00:00:00" becomes
        // "1990-01-02", and an empty value shows 未完善.
        String birthStr = currentPatient.getBirthday();
        if (!StringUtils.isEmpty(birthStr) && birthStr.contains(" ")) {
            birthStr = birthStr.split(" ")[0];
        }
        if (StringUtils.isEmpty(birthStr)) {
            birthTextView.setText("未完善");
        } else {
            birthTextView.setText(birthStr);
        }
        // Tapping the name row marks the form changed, focuses the field and puts the cursor at
        // the end.
        findViewById(AppResources.IdRes2.ll_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoChanged = true;
                nameEdit.requestFocus();
                nameEdit.setSelection(nameEdit.getText().length());
            }
        });
        // An empty field just gets focus. A focused, non-empty field is cleared. An unfocused,
        // non-empty field gets focus and shows the delete icon, so a second tap clears it.
        nameClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                    nameEdit.requestFocus();
                    nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                } else {
                    if (nameFocused) {
                        nameEdit.setText("");
                        nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                    } else {
                        nameEdit.requestFocus();
                        nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.del_icon);
                        nameEdit.setSelection(nameEdit.getText().length());
                    }
                }
            }
        });
        // Same as the name row. Here infoChanged is also set by the focus listener that
        // requestFocus triggers.
        findViewById(AppResources.IdRes2.ll_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().length());
                infoChanged = true;
            }
        });
        // Same three-way behaviour as the name icon, driven by phoneFocused.
        phoneClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneEdit.requestFocus();
                    phoneClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                } else {
                    if (phoneFocused) {
                        phoneEdit.setText("");
                        phoneClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                    } else {
                        phoneEdit.requestFocus();
                        phoneClearIcon.setBackgroundResource(AppResources.DrawableRes2.del_icon);
                        phoneEdit.setSelection(phoneEdit.getText().length());
                    }
                }

            }
        });
        // Does not set infoChanged itself. The card field's focus listener sets it once focus
        // moves there.
        findViewById(AppResources.IdRes2.ll_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yibaoNumberEdit.requestFocus();
                yibaoNumberEdit.setSelection(yibaoNumberEdit.getText().length());
            }
        });
        // Same three-way behaviour as the name icon, driven by cardFocused.
        numberClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(yibaoNumberEdit.getText().toString())) {
                    yibaoNumberEdit.requestFocus();
                    numberClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                } else {
                    if (cardFocused) {
                        yibaoNumberEdit.setText("");
                        numberClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
                    } else {
                        yibaoNumberEdit.requestFocus();
                        numberClearIcon.setBackgroundResource(AppResources.DrawableRes2.del_icon);
                        yibaoNumberEdit.setSelection(yibaoNumberEdit.getText().length());
                    }
                }
            }
        });
    }

    /**
     * Shows the delete icon only when the field has text and is enabled. Empty or disabled fields
     * keep the edit icon.
     */
    private void updateCardClearIcon() {
        if (!StringUtils.isEmpty(yibaoNumberEdit.getText().toString()) && yibaoNumberEdit.isEnabled()) {
            numberClearIcon.setBackgroundResource(AppResources.DrawableRes2.del_icon);
        } else {
            numberClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
        }
    }

    /**
     * Same rule as updateCardClearIcon, applied to the name field and its icon.
     */
    private void updateNameClearIcon() {
        if (!StringUtils.isEmpty(nameEdit.getText().toString()) && nameEdit.isEnabled()) {
            nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.del_icon);
        } else {
            nameClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
        }
    }

    /**
     * Same rule as updateCardClearIcon, applied to the phone field and its icon.
     */
    private void updatePhoneClearIcon() {
        if (!StringUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.isEnabled()) {
            phoneClearIcon.setBackgroundResource(AppResources.DrawableRes2.del_icon);
        } else {
            phoneClearIcon.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_xiugai);
        }
    }

    /**
     * Shared by the back key and the back button. Once infoChanged is set, a two-button dialog
     * appears: the first button does nothing and only "退出" finishes.
     */
    private void exitPage() {
        if (infoChanged) {
            CustomDialog.showConfirmDialog(getActivity(), getString(AppResources.Strings.ngr_appoint_followup_shouldback), "取消", "退出", new ConfirmListener() {
                @Override
                public void confirminterface() {

                }
            }, new ConfirmListener() {
                @Override
                public void confirminterface() {
                    finish();
                }
            });
            return;
        } else {
            finish();
            return;
        }
    }

    /**
     * Consumes the back key so it always goes through exitPage rather than finishing directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getInstanceParam(Object key) {
        return null;
    }

    @Override
    public void handle(View v, Object key) {
    }

    /**
     * Handles the three ids registered in initViews. The type row reopens the picker with the
     * current dictionary list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.llback) {
            exitPage();

        } else if (id == AppResources.IdRes2.btn_save) {
            savePatientInfo();

        }else if (id == AppResources.IdRes2.ll_patienttypeplace) {
            showPatientTypePicker(yibaoTypes);

        }
    }

    /**
     * Checks run in a fixed order, each ending the save on failure: name format, patient status,
     * phone length, then card number. Each input failure shows a dialog whose confirm focuses the
     * bad field and toggles the keyboard.
     */
    private void savePatientInfo() {
        // Starts from a blank Patient, so only the fields set below reach the server or the
        // EventBus listeners.
        Patient tempPatient = new Patient();
        tempPatient.setMpiId(currentPatient.getMpiId());
        tempPatient.setPhoto(currentPatient.getPhoto());
        // The local idcard shadows the field of the same name. For guardians it is swapped for the
        // stored certificate below.
        String idcard = certificateEdit.getText().toString().replaceAll(" ", "");

        String name = nameEdit.getText().toString();
        String phoneNumber = phoneEdit.getText().toString().replaceAll(" ", "");
        CardUtils.parseIdCard(idcard);

        String tempPatientTypeText = patientTypeTextView.getText().toString();
        Pattern p = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020\\·]+$"); //匹配英文字母、汉字、空格、·
        Matcher m = p.matcher(name);
        boolean hasspace = m.matches();
        // The name must be non-empty and made of the allowed characters, and a middle dot may not
        // start, end or repeat. For example, "张·三" passes, while "·张三" and "张··三" fail.
        if (StringUtils.isEmpty(name) || !hasspace
                || name.startsWith("·") || name.endsWith("·") || name.contains("··")) {
            CustomDialog.showConfirm(this, getResources().getString(AppResources.Strings.name_notconfig), new ConfirmListener() {
                @Override
                public void confirminterface() {
                    nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            return;
        }
        // Only status 1 may be saved. Any other status shows a toast and stops.
        if (currentPatient.getStatus() == 1) {

        } else {
            ToastUtil.show("患者状态不可用");
            return;
        }
        // The field shows only the prefix of a guardian certificate, so the full stored value is
        // used for comparison and submission.
        if (currentPatient.guardianFlag) {
            idcard = currentPatient.certificate;
        }
        // Spaces are already removed. For example, "138 0000 0000" becomes 11 digits and passes,
        // while 10 or 12 digits fail.
        if (phoneNumber.length() != 11 || "".equals(phoneNumber)) {
            CustomDialog.showConfirm(this, getResources().getString(AppResources.Strings.ngr_appoint_phonenumber_format_error), new ConfirmListener() {
                @Override
                public void confirminterface() {
                    phoneEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            return;

        }
        // Maps the displayed type text back to its dictionary key, and the last matching entry
        // wins. If the text matches nothing, patientTypeCode keeps its earlier value.
        if (!StringUtils.isEmpty(patientTypeTextView.getText().toString())) {
            for (int i = 0; i < yibaoTypes.size(); i++) {
                if (yibaoTypes.get(i).getText().equals(patientTypeTextView.getText().toString())) {
                    patientTypeCode = yibaoTypes.get(i).getKey();
                }
            }
        }

            // Checked only while the card row is visible. The number must be 1 to 20 ASCII letters
            // or digits, so "AB12" passes and "AB-12" fails.
            String healthCardNum = yibaoNumberEdit.getText().toString();
            Pattern pp = Pattern.compile("^[A-Za-z0-9]+$"); //允许输入字母+数字
            Matcher mm = pp.matcher(healthCardNum);
            boolean hasn = mm.matches();
            if (yibaoNumberLayout.getVisibility() == View.VISIBLE && (!hasn || StringUtils.isEmpty(healthCardNum)|| healthCardNum.length() > 20)) {
                CustomDialog.showConfirm(this, "请输入正确的医保卡号", new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        yibaoNumberEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                return;
            }
            // Flags a real change for the success toast. The flag is never reset, so it stays true
            // for later saves in the same screen.
            if (!name.equals(currentPatient.getPatientName())
                    || !tempPatientTypeText.equals(currentPatient.patientTypeText)
                    || !phoneNumber.equals(currentPatient.getMobile())) {
                infoModified = true;
            }
            // The certificate counts as changed only when it is non-empty and differs from the
            // stored value.
            if(!StringUtils.isEmpty(idcard)){
                if(!idcard.equals(currentPatient.certificate)){
                    infoModified = true;
                }
            }
            tempPatient.setPatientType(patientTypeCode);
            tempPatient.setPatientTypeText(patientTypeTextView.getText().toString());
            tempPatient.setMobile(phoneNumber);
            tempPatient.setLabels(originalPatient.getLabels());
            tempPatient.setPatientName(name);

            // If the birthday was shown as the placeholder, the stored value is sent instead of
            // the placeholder text.
            String birthday = birthTextView.getText().toString();
            if ("未完善".equals(birthday)) birthday = currentPatient.getBirthday();
            // Sex is read back from the displayed text: the male string gives "1" and anything
            // else gives "2".
            if (sexTextView.getText().toString().equals(getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_sexboy))) {
                tempPatient.setPatientSex("1");
            } else {
                tempPatient.setPatientSex("2");
            }
            tempPatient.setBirthday(birthday);
            // A card is attached only for a non-self-pay type with a typed number. cardOrgan is
            // the type code parsed as int, e.g. "3301" gives 3301, so a non-numeric code throws
            // NumberFormatException here.
            List<HealthCard> healthCards = new ArrayList<>();
            String cardNo = yibaoNumberEdit.getText().toString();
            if (!"1".equals(patientTypeCode) && !StringUtils.isEmpty(cardNo)) {
                HealthCard healthCard = new HealthCard();
                healthCard.setCardType("2");
                healthCard.setMpiId(currentPatient.getMpiId());
                healthCard.setCardId(cardNo);
                healthCard.setCardOrgan(Integer.parseInt(patientTypeCode));
                healthCards.add(healthCard);
            }
            tempPatient.setHealthCards(healthCards);
            //无证件号时直接回传患者信息，不提交服务器
            if(StringUtils.isEmpty(currentPatient.certificate)){
                // This path shows no loading dialog and posts tempPatient itself, without a
                // certificate.
                EventBus.getDefault().post(tempPatient);
                ActivityNavigator.backTo(SelectPatientActivity.class, PatientConfirmNewActivity.class);
            }else{
                // The loading dialog is dismissed by submitPatientInfo's success or fail callback.
                tempPatient.certificate = idcard;
                LoadingDialog.show(this);
                submitPatientInfo(tempPatient);
            }

    }

    /**
     * Sends the patient through PatientApi with the Rx schedulers applied. On success, the
     * returned patient replaces currentPatient, is posted on EventBus and closes the screen; on
     * error, the sex and birthday text are restored, the certificate field is cleared and the
     * message is shown.
     */
    private void updatePatient(Patient requestPatient) {
        HttpClient.getInstance()
                .create(PatientApi.class)
                .updatePatient(requestPatient, 88)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object value) {
                        handleUpdatedPatient((Patient) value);
                    }

                    // Dismisses the loading dialog before navigating away, and shows the success
                    // toast only when infoModified is set.
                    public void handleUpdatedPatient(@NonNull Patient value) {
                        PatientConfirmNewActivity.this.currentPatient = (Patient) value;
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(currentPatient);
                        ActivityNavigator.backTo(SelectPatientActivity.class, PatientConfirmNewActivity.class);
                        if (infoModified)
                            ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_modifysuccess), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Rebuilds sex and birthday from currentPatient. The birthday is shown
                        // unsplit here, unlike in bindPatientData.
                        if ("1".equals(currentPatient.getPatientSex())) {
                            sexTextView.setText(getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_sexboy));
                        } else {
                            sexTextView.setText(getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_sexgirl));
                        }
                        birthTextView.setText(currentPatient.getBirthday());
                        certificateEdit.setText("");
                        ToastUtil.show(e.getMessage());
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Runs SubmitPatientAction for the outgoing patient. Success is decided by finding the
     * substring "code":200 in the raw response, not by parsing it.
     */
    private void submitPatientInfo(Patient submitPatient) {
        SubmitPatientAction submitPatientAction = new SubmitPatientAction(this, submitPatient);
        submitPatientAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                LoadingDialog.dismiss();
                if (info.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(info.result);
                        JSONObject body = obj.getJSONObject("body");
                        // Replaces currentPatient with the response body. On a JSONException the
                        // previous currentPatient is kept and still posted.
                        currentPatient = JsonUtils.fromJson(body.toString(), Patient.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(currentPatient);
                  ActivityNavigator.backTo(SelectPatientActivity.class, PatientConfirmNewActivity.class);
                    if (infoModified)
                        ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_modifysuccess), Toast.LENGTH_SHORT);
                } else {
                    // For other codes, the response's msg field is shown and the screen stays open
                    // for another try.
                    try {
                        JSONObject obj = new JSONObject(info.result);
                        ToastUtil.show(obj.getString("msg"), Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        // On a transport failure, only the loading dialog is dismissed; no message is shown.
        submitPatientAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorNo, String msg) {
                LoadingDialog.dismiss();
            }
        });
        submitPatientAction.execute();
    }

    private void openPatientDetail() {
        PatientAvatarLoader.startPatientInfo(this, currentPatient.getMpiId(), false);
    }

    /**
     * A DatePickerView used here as a single-column wheel over the type texts.
     */
    private DatePickerView addressPicker;
    List<String> patientTypeTexts;
    private int selectedPatientTypeIndex;
    /**
     * The type text under the wheel's selection. It preselects the entry when the picker reopens
     * and becomes the shown type on confirm.
     */
    private String selectedPatientType = "";

    /**
     * Opens a bottom sheet listing the dictionary types, or returns if there are none. Confirm
     * writes the chosen text to patientTypeTextView; the numeric code is looked up from that text
     * only when saving.
     */
    private void showPatientTypePicker(final List<YibaotypeModel> yibaotype) {
        if (yibaotype == null || yibaotype.isEmpty()) {
            return;
        }
        // The card row is hidden first and re-shown below only when the preselected type needs a
        // card number.
        yibaoNumberLayout.setVisibility(View.GONE);
        patientTypeTexts = new ArrayList<String>();
        patientTypeTexts.clear();
        // The default index is the entry with key "3301". The next loop moves it to the entry
        // matching selectedPatientType; for example, if the entries are A, B and C with B keyed
        // "3301" and C previously chosen, the index ends at 2.
        for (int i = 0; i < yibaotype.size(); i++) {
            patientTypeTexts.add(yibaotype.get(i).getText());
            if (yibaotype.get(i) != null && yibaotype.get(i).getKey().equals("3301")) {
                selectedPatientTypeIndex = i;
            }
        }
        if (!StringUtils.isEmpty(selectedPatientType)) {
            for (int i = 0; i < yibaotype.size(); i++) {
                if(yibaotype.get(i).getText().equals(selectedPatientType)){
                    selectedPatientTypeIndex = i;
                }

            }
        }
        if (CollectionUtils.isNotEmpty(inputCardTypes)) {
            for (int i = 0; i < inputCardTypes.size(); i++) {
                if(inputCardTypes.get(i).equals(selectedPatientType)){
                    yibaoNumberLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The dialog is shown before its content view is set. The window is then sized to the full
        // display width and aligned to the bottom.
        final Dialog dialog = new Dialog(getActivity(), AppResources.StyleRes.Dialog_Fullscreen);
        dialog.show();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(AppResources.LayoutRes.ngr_appoint_dialog_select_address, null);
        addressPicker = (DatePickerView) view.findViewById(AppResources.IdRes2.pv_select_address);
        TextView cancelView = (TextView) view.findViewById(AppResources.IdRes2.tv_cancel);
        TextView sureView = (TextView) view.findViewById(AppResources.IdRes2.tv_sure);
        addressPicker.setRange(60, 30, true);
        addressPicker.setData(patientTypeTexts);
        addressPicker.setSelected(selectedPatientTypeIndex);
        addressPicker.setIsLoop(false);
        // Syncs selectedPatientType with the preselected row, so confirming without scrolling
        // keeps that entry.
        selectedPatientType = yibaotype.get(selectedPatientTypeIndex).getText();
        view.findViewById(AppResources.IdRes2.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = dialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(AppResources.Colors.transparent);
        // cancelView is the same tv_cancel view, so this listener replaces the one set above. When
        // no type text is shown, it fills in 杭州医保.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(patientTypeTextView.getText().toString())) {
                    patientTypeTextView.setText("杭州医保");
                } else {
                    patientTypeTextView.setText(patientTypeTextView.getText().toString());
                }
                dialog.dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm shows the card row only when the chosen type takes a card number, then
                // writes the choice as text.
                yibaoNumberLayout.setVisibility(View.GONE);
                if (CollectionUtils.isNotEmpty(inputCardTypes)){
                    for (int i = 0; i < inputCardTypes.size(); i++) {
                        if(inputCardTypes.get(i).equals(selectedPatientType)){
                            yibaoNumberLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                    // Only the text is written here. patientTypeCode is derived from it later by
                    // the lookup in savePatientInfo.
                    patientTypeTextView.setText(selectedPatientType);
                    dialog.dismiss();

            }
        });
        // Tracks the wheel as it moves. The change applies to the form only when confirm is
        // pressed.
        addressPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                    selectedPatientType = text;
                }
        });
        // Runs on every dismissal, including back or an outside tap, so the type field is never
        // left empty after the picker closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (StringUtils.isEmpty(patientTypeTextView.getText().toString())) {
                    patientTypeTextView.setText("杭州医保");
                } else {
                    patientTypeTextView.setText(patientTypeTextView.getText().toString());
                }
            }
        });
    }
}
