/*
 * Shows a patient handed in through the intent so a doctor can confirm or correct the name, phone,
 * ID card and medical insurance details, then saves the result to the server. onCreate checks
 * login, reads the view-only and keyboard flags, binds views and listeners in initViews, then
 * fillPatientData copies the Serializable patient into the fields and sets which ones are
 * editable. Insurance area and card number arrive later as a JSON string on the EventBus and
 * update patientType and cardNumber. savePatient validates name, ID card, status and phone in that
 * order and builds a fresh Patient. It then takes one of two save paths, chosen by whether the
 * stored certificate is empty. On success it posts the saved Patient on the bus and closes this
 * screen and SelectPatientActivity.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.action.SavePatientAction;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.PatientConfirmEvent;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientConfirmActivity extends SysFragmentActivity {

    /**
     * Formats as four-digit year, month and day joined by dashes; it is only applied once, in
     * initViews, to fill dateText.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout backLayout;
    private ImageView topRightImage;
    private TextView centerLabel;
    private LinearLayout rightLayout;
    private TextView rightLabel;
    private SysEditText nameEdit;
    private SysEditText phoneEdit;
    private TextView sexLabel;
    private TextView birthLabel;
    private SysEditText cardEdit;
    private String dateText;
    private TextView yibaoAreaLabel;// 医保区域
    private TextView yibaoNumberLabel;// 医保卡号
    /**
     * Defaults to "1". It is replaced by the patient's own type in fillPatientData and by the bus
     * event. savePatient builds a health card only when it is not "1", parsing it as the card
     * organ.
     */
    private String patientType = "1";// 医保区域类型
    private Patient patient;
    /**
     * Keeps the intent's patient even after `patient` is replaced by a server result; savePatient
     * copies its labels into the object it sends.
     */
    private Patient originalPatient;
    /**
     * Set to true once any compared field differs on save and never reset; only decides whether
     * the success toast appears.
     */
    private boolean changed = false;
    /**
     * Insurance card number taken from the bus event; the empty string means none, and then it is
     * neither passed to the card screen nor set on the saved patient.
     */
    private String cardNumber = "";
    /**
     * Defaults to true when the intent omits the extra; when false, read-only fields also lose
     * focusability so tapping them raises no keyboard.
     */
    private boolean showSoftInput;

    TextView idCardText;

    /**
     * Accepts only Latin letters, CJK ideographs in the 4E00 to 9FA5 range, spaces, the middle dot
     * and the bullet. The dot placement rules are checked separately by the callers.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020\\\u00b7\\\u2022]+$");//两个中文中间的\u0020也是个空格

    /**
     * View-only mode: makes canEdit false, hides the detail entry and turns the save button into a
     * plain close.
     */
    private boolean justForLook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_patientconfirm);
        // When not logged in, the method returns after setting the layout, before views are bound,
        // the patient is read or the bus registration happens.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        justForLook = getIntent().getBooleanExtra("justForLook", false);
        showSoftInput = getIntent().getBooleanExtra("isShowSoftInput", true);
        initViews();
        fillPatientData();
        EventBus.getDefault().register(this);
        // The sticky event stays on the bus until onDestroy removes it, so subscribers that
        // register later still receive it.
        EventBus.getDefault().postSticky(new PatientConfirmEvent());
    }


    /**
     * 是否可编辑
     */
    private boolean canEdit() {

        if (justForLook) {
            return false;
        }
        // Editable when there is no patient, or when the patient's loginId equals the current
        // doctor's; a null loginId makes the screen read-only.
        return patient == null || (patient.getLoginId() != null && patient.getLoginId().equals(AppSession.doctor.loginId));


    }

    /**
     * Dereferences patient, so it must run only after a patient is loaded; fillPatientData calls
     * it after its null check.
     */
    private void updateEditState() {
        // The ID card field takes typing only on an editable screen whose patient has no stored
        // certificate; a stored number is never retyped here.
        cardEdit.setEnabled(canEdit() && StringUtils.isEmpty(patient.certificate));
        if (!canEdit()) {
            nameEdit.setEnabled(false);
            nameEdit.setDelIconShow(false);
            nameEdit.setMaxLengthShow(false);
            phoneEdit.setEnabled(false);
            findViewById(R.id.ll_yibaoka).setEnabled(false);
            findViewById(R.id.iv_yibao).setVisibility(View.GONE);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            // Only the read-only branch reaches here, so the fields become fully inert when the
            // caller asked for no keyboard.
            if (!showSoftInput) {
                nameEdit.setFocusable(false);
                cardEdit.setFocusable(false);
                phoneEdit.setFocusable(false);
                nameEdit.setMaxLengthShow(true);
            }
        } else {
            nameEdit.setDelIconShow(true);
            nameEdit.setEnabled(true);
            nameEdit.clearFocus();
            nameEdit.setMaxLengthShow(true);
            phoneEdit.setEnabled(true);
            findViewById(R.id.ll_yibaoka).setEnabled(true);
            findViewById(R.id.iv_yibao).setVisibility(View.VISIBLE);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            // In the editable branch the name field is cleared of focus and the keyboard is hidden
            // so the screen opens without typing started.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the sticky event posted in onCreate so it does not outlive this screen.
        EventBus.getDefault().removeStickyEvent(PatientConfirmEvent.class);
    }

    private void initViews() {
        yibaoNumberLabel = (TextView) findViewById(R.id.tv_yibaonumber);
        idCardText = (TextView) findViewById(R.id.tv_IdcardText);
        centerLabel = (TextView) findViewById(R.id.lblcenter);
        centerLabel.setText(R.string.ngr_appoint_zhuanzhen_patientconfirmtip);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setOnClickListener(mNoDoubleClickListener);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        topRightImage.setVisibility(View.VISIBLE);
        // The second visibility call wins, so the top-right icon ends hidden.
        topRightImage.setVisibility(View.GONE);
        rightLabel = (TextView) findViewById(R.id.lblright);
        rightLabel.setText(R.string.ngr_appoint_zhuanzhen_patientdetailtip);
        rightLabel.setTextColor(getResources().getColor(R.color.white));
        rightLabel.setVisibility(View.VISIBLE);
        nameEdit = (SysEditText) findViewById(R.id.et_name);
        nameEdit.setMaxLengthShow(false);
        cardEdit = (SysEditText) findViewById(R.id.et_card);
        yibaoAreaLabel = (TextView) findViewById(R.id.lblyibaoquyu);
        phoneEdit = (SysEditText) findViewById(R.id.et_phone);
        sexLabel = (TextView) findViewById(R.id.lbl_sex);
        birthLabel = (TextView) findViewById(R.id.tv_birth);
        // onClick branches on these ids.
        setClickableItems(new int[]{R.id.llback, R.id.ll_yibaoka, R.id.btn_save, R.id.ll_birth});
        bindListeners();
        dateText = dateFormat.format(new Date());
        // View-only mode hides the detail entry and blanks the confirmation tip.
        if (justForLook) {
            rightLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_patient_confirm_tip)).setText("");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void fillPatientData() {
        Intent intent = getIntent();
        // With no "patient" extra, patient stays null, the fields stay empty and savePatient
        // returns at once.
        if (intent.getSerializableExtra("patient") != null) {
            patient = (Patient) intent.getSerializableExtra("patient");
            // Same object reference as patient at this point; it diverges only when a save
            // replaces patient.
            originalPatient = patient;
        }
        if (patient == null) {
            return;
        }
        updateEditState();
        nameEdit.setText(patient.getPatientName());
        if (patient.guardianFlag) {
            idCardText.setText("监护人");
            if (patient.certificate == null) {
                cardEdit.setText("");

            } else {
                // For a guardian only the text before the first "-" is shown, e.g. "A-B" shows
                // "A". savePatient later sends the full stored certificate back instead of the
                // field text.
                cardEdit.setText(patient.certificate.split("-")[0]);
            }
        } else {
            if (patient.certificate == null) {
                cardEdit.setText("");

            } else {
                cardEdit.setText(patient.certificate);
            }
        }
        yibaoAreaLabel.setText(patient.patientTypeText);
        phoneEdit.setText(patient.getMobile());
        patientType = patient.getPatientType();
        // Sex "1" is shown as male; any other value, including null, is shown as female.
        if ("1".equals(patient.getPatientSex())) {
            sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy));
        } else {
            sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
        }
        String birthday = patient.getBirthday();
        // A value with a time part such as "D T" is trimmed to "D" before display.
        if (!StringUtils.isEmpty(birthday) && birthday.contains(" ")) {
            birthday = birthday.split(" ")[0];
        }
        birthLabel.setText(birthday);
    }

    /**
     * Receives any String posted on the bus and treats it as JSON with keys number, yibaoquyu and
     * optional patienttype. A missing number or yibaoquyu throws JSONException, which is only
     * printed. Fields already updated before the throw keep their new values.
     */
    public void onEventMainThread(String str) {
        if (null != str) {
            try {
                JSONObject obj = new JSONObject(str);
                if (!StringUtils.isEmpty(obj.getString("number"))) {
                    yibaoNumberLabel.setVisibility(View.VISIBLE);
                    yibaoNumberLabel.setText(obj.getString("number"));
                    cardNumber = obj.getString("number");
                } else {
                    // An empty number hides the label and clears cardNumber, e.g.
                    // {"number":"","yibaoquyu":"X"} leaves cardNumber "" and shows area X.
                    yibaoNumberLabel.setVisibility(View.INVISIBLE);
                    cardNumber = "";
                    yibaoNumberLabel.setText(cardNumber);
                }
                yibaoAreaLabel.setText(obj.getString("yibaoquyu"));
                // patientType is replaced only when the key is present and not JSON null;
                // otherwise the previous type is kept.
                if (!obj.isNull("patienttype"))
                    patientType = obj.getString("patienttype");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    // 对控件绑定监听器
    private void bindListeners() {
        // Losing focus runs the same name rules as savePatient but only warns with a toast; it
        // does not block leaving the field.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 填写信息的可编辑性
                if (hasFocus && canEdit()) {
                    nameEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    nameEdit.setDelIconShow(false);

                    String nameNow = nameEdit.getText().toString();
                    // Rejects a pattern mismatch, a leading or trailing middle dot, or two dots in
                    // a row, so "A··B" and "·A" both fail.
                    if (!namePattern.matcher(nameNow).matches() || nameNow.startsWith("·") ||
                            nameNow.endsWith("·") || nameNow.contains("\u00b7\u00b7")) {
                        ToastUtil.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                    }
                }
                nameEdit.refreshState();
            }
        });

        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String card = cardEdit.getText().toString();
                // Acts only when the text is exactly 18 characters; shorter or longer input is
                // left alone until save.
                if (card.length() == 18) {

                    if (card.length() == 18 && card.contains("x")) {
                        // setText re-enters this watcher with the uppercased text, which then goes
                        // through the validation branch below.
                        card = card.replace("x", "X");
                        cardEdit.setText(card);
                    } else {

                        // CardUtils.checkIdCard returns an empty string for a valid number, as
                        // savePatient also assumes. On a valid number, sex and birth are reset
                        // from the stored patient, not read from the typed number.
                        if (!CardUtils.checkIdCard(card).equals("")) {
                            ToastUtil.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
                        } else {
                            if ("1".equals(patient.getPatientSex())) {
                                sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy));
                            } else {
                                sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
                            }
                            birthLabel.setText(patient.getBirthday());
                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && canEdit()) {
                    phoneEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    phoneEdit.setDelIconShow(false);
                    int length = phoneEdit.getText().toString().length();

                    // Checks only that the text is 11 characters long, not that they are digits,
                    // and warns without blocking.
                    if (!(length == 11)) {
                        ToastUtil.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
                    }
                }
                phoneEdit.refreshState();
            }
        });
    }

    private void goBack() {
        finish();
    }

    @Override//物理返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack finishes the screen, and super.onKeyDown still runs afterwards for the same key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();

        if (viewid == R.id.llback) {// 返回键
            goBack();

        } else if (viewid == R.id.btn_save) {// 保存按钮
            // In view-only mode the save button just closes the screen without validating or
            // sending anything.
            if (justForLook) {
                finish();
                return;
            }
            savePatient();
        } else if (viewid == R.id.ll_yibaoka) {// 医保卡
            // The card screen gets the current area text and type, and the card number only when
            // one is known.
            Intent intent = new Intent(PatientConfirmActivity.this,
                    YibaoCardActivity.class);
            intent.putExtra("patienttypestr", yibaoAreaLabel.getText()
                    .toString());
            intent.putExtra("patienttype", patientType);
            if (!StringUtils.isEmpty(cardNumber)) {
                intent.putExtra("cardnumber", cardNumber);
            }
            startActivity(intent);
        } else if (viewid == R.id.ll_birth) {// 出生日期

        } else if (viewid == R.id.llrigtht) {// 打开患者信息详情
            openPatientDetail();
        }
    }

    /**
     * Checks run as name, ID card, patient status, then phone. Each failure shows a message and
     * returns before the loading dialog appears, so nothing is sent.
     */
    private void savePatient() {
        if (patient == null) {
            return;
        }

        // A new Patient is built, so only the mpiId and the fields set below reach the server.
        Patient patientToSave = new Patient();
        patientToSave.setMpiId(patient.getMpiId());
        String card = cardEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        //验证身份证合法性
        String errorinfo = CardUtils.checkIdCard(card);
        String yibaoArea = yibaoAreaLabel.getText().toString();
        if (namePattern.matcher(name).matches() && !"".equals(name) && !name.startsWith("·") &&
                !name.endsWith("·") && !name.contains("\u00b7\u00b7")) {
            //姓名中间不包含英文输入法的空格
            if (name.contains(" ")) {
                ToastUtil.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                return;
            }

        } else {
            ToastUtil.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        //再验证身份证
        if (!errorinfo.equals("") || "".equals(card)) {
            if (canEdit()) {
                ToastUtil.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
                cardEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                CustomDialog.showConfirm(getActivity(), "该患者还未填写身份证信息，您可联系患者添加身份证信息后再发起业务申请。", null);
            }
            return;
        }

        //患者状态判断
        if (patient.getStatus() != 1) {
            ToastUtil.show("患者状态不可用");
            return;
        }

        // Restores the full certificate whose "-" suffix fillPatientData stripped for display, so
        // the comparison and the saved value use the stored text.
        if (patient.guardianFlag) {
            card = patient.certificate;
        }
        if (!(phone.length() == 11) || "".equals(phone)) {
            ToastUtil.show(getResources().getString(R.string.ngr_appoint_phonenumber_format_error), Toast.LENGTH_SHORT);
            phoneEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        //对比处理是否有修改,无修改不提示修改成功
        if (!name.equals(patient.getPatientName()) || !card.equals(patient.certificate)
                || !yibaoArea.equals(patient.patientTypeText) || !phone.equals(patient.getMobile())) {
            // Compares name, card, area text and phone with the loaded patient; a guardian's card
            // always matches, because it was just replaced by the stored value.
            changed = true;
        }

        // 原患者没有身份证号
        boolean updateOnly = StringUtils.isEmpty(patient.certificate);

        patientToSave.setPatientType(patientType);// 患者类型
        if (!StringUtils.isEmpty(cardNumber)) {
            patientToSave.setCardId(cardNumber);
        }
        patientToSave.setPatientTypeText(yibaoAreaLabel.getText().toString());// 患者类型
        patientToSave.setMobile(phone);// 手机号
        patientToSave.setLabels(originalPatient.getLabels());
        patientToSave.setPatientName(name);
        patientToSave.certificate = card;
        String birth = birthLabel.getText().toString();

        // Sex is taken from the label text: the male string gives "1", anything else "2".
        if (sexLabel.getText().toString().equals(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy))) {
            patientToSave.setPatientSex("1");// 男
        } else {
            patientToSave.setPatientSex("2");// 女
        }
        patientToSave.setBirthday(birth);
        List<HealthCard> cards = new ArrayList<HealthCard>();
        String ybkh = yibaoNumberLabel.getText().toString();
        // A health card is added only for a non-"1" type with a visible number. Integer.parseInt
        // throws NumberFormatException if patientType is not numeric.
        if (!"1".equals(patientType) && !StringUtils.isEmpty(ybkh)) {
            HealthCard hc = new HealthCard();
            hc.setCardType("2");//医保卡
            hc.setMpiId(patient.getMpiId());
            hc.setCardId(ybkh);
            hc.setCardOrgan(Integer.parseInt(patientType));
            cards.add(hc);
        }
        patientToSave.setHealthCards(cards);
        // Each save callback below dismisses this dialog on both success and failure.
        LoadingDialog.show(this);
        if (updateOnly) {
            saveByRequest(patientToSave);
        } else {
            saveByBiz(patientToSave);
        }
    }

    private void saveByRequest(Patient patientToSave) {
       HttpClient.getInstance().create(PatientApi.class).updatePatient(patientToSave, 88)
               .compose(RxTransformers.applySchedulers())
               .subscribe(new ResponseObserver<Patient>() {
                   @Override
                   public void onNext(@NonNull Patient patient) {
                       handleSaved(patient);
                   }

                   @Override
                   public void onError(@NonNull Throwable e) {
                       // On error, sex and birth are restored from the loaded patient and the card
                       // field is cleared, so the doctor must retype the ID number.
                       if ("1".equals(patient.getPatientSex())) {
                           sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy));
                       } else {
                           sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
                       }
                       birthLabel.setText(patient.getBirthday());
                       cardEdit.setText("");
                       ToastUtil.show(e.getMessage());
                       LoadingDialog.dismiss();
                   }

                   public void handleSaved(@NonNull Patient patient) {
                       // The callback parameter shadows the field, so the qualified this stores
                       // the server's patient in the activity.
                       PatientConfirmActivity.this.patient = patient;
                       LoadingDialog.dismiss();
                       // Other subscribers receive the saved patient before this screen and
                       // SelectPatientActivity are closed.
                       EventBus.getDefault().post(PatientConfirmActivity.this.patient);
                       ActivityNavigator.finishActivities(SelectPatientActivity.class, PatientConfirmActivity.class);
                       if (changed) {
                           ToastUtil.show(getString(R.string.ngr_appoint_zhuanzhen_modifysuccess), Toast.LENGTH_SHORT);
                       }
                   }
               });
    }

    private void saveByBiz(Patient patientToSave) {
        SavePatientAction request = new SavePatientAction(PatientConfirmActivity.this, patientToSave);
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Success is decided by finding the text "code":200 in the raw response. Anything
                // else shows the response's msg field.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result)
                                .getJSONObject("body");
                        // If parsing fails, patient keeps its previous value, and that object is
                        // still posted below.
                        patient = JsonUtils.fromJson(obj.toString(), Patient.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(patient);
                    ActivityNavigator.finishActivities(SelectPatientActivity.class, PatientConfirmActivity.class);
                    if (changed) {
                        ToastUtil.show(getString(R.string.ngr_appoint_zhuanzhen_modifysuccess), Toast.LENGTH_SHORT);
                    }
                } else {
                    try {
                        ToastUtil.show(new JSONObject(responseInfo.result)
                                .getString("msg"), 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String content) {
                // A transport failure only dismisses the dialog; no message is shown and the form
                // keeps its contents.
                LoadingDialog.dismiss();
            }
        });
        request.execute();
    }

    /**
     * 打开患者详细信息
     */
    private void openPatientDetail() {
        // Opens the detail screen for the current patient's mpiId.
        PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
    }

    @Override
    public void handle(View view, Object param) {

    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }
}
