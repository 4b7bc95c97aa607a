/*
 * Collects a new patient's certificate number, name, phone, sex, birthday and insurance type,
 * checks them, and sends the patient to the consultation API to be saved. Typing a complete ID
 * card number fills in sex and birthday from it and looks up existing patients with that number. A
 * single match owned by the current doctor's login fills the form at once; otherwise a selection
 * dialog lets the user pick one. The insurance type list loads once in onCreate, and the picker,
 * save validation and health card building all read it, together with the list of types that need
 * a card number. A save posts the returned patient on EventBus, links it to the doctor and closes
 * the screen, and a "clearaddpatientinfo" event resets the form once view setup has finished.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.DatePickerView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatient;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.patientselect.PatientSelectDialog;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.res.R;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.CardUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationPatient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加就诊人
 */
@Route(path = "/consult/addpatient_yj")
public class AddPatientActivity extends SysFragmentActivity {
    /**
     * Names may hold only Latin letters, CJK ideographs in the range shown, spaces and two dot
     * characters. validateAndSave then also rejects any space and any leading, trailing or doubled
     * middle dot, so in practice only letters, ideographs and single inner dots pass.
     */
    Pattern nameRegex = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020\\\u00b7\\\u2022]+$");
    /**
     * Used for passport, Taiwan and home-return certificate numbers, which must also be 5 to 15
     * characters long.
     */
    Pattern alphanumericRegex = Pattern.compile("^[a-zA-Z0-9]+$");

    /**
     * Officer card numbers may also contain CJK ideographs, up to 20 characters.
     */
    Pattern officerCardRegex = Pattern.compile("^[a-zA-Z0-9\\u4E00-\\u9FA5]+$");

    private RadioButton rbSelf;
    private RadioButton rbHospital;
    private DatePickerView datePicker;
    /**
     * Index into yibaoTypes that the insurance picker highlights when it opens. It keeps its value
     * from one opening to the next until showAddressPicker recomputes it.
     */
    private int selectedAddressIndex;
    /**
     * Display texts of insurance types whose properties set inputCardNo to "true". When
     * selectedAddress matches one of them, the card number row is shown and the number becomes
     * mandatory on save.
     */
    private List<String> cardNoRequiredTypes;
    private boolean needsYibaoNumber;

    /**
     * Insurance types from the dictionary request, minus the self-pay and generic entries. It
     * stays null until that request succeeds, and showAddressPicker does nothing while it is null.
     */
    private List<YibaotypeModel> yibaoTypes;
    /**
     * Certificate code, labelled by the switch comments: 1 ID card, 2 passport, 3 officer card, 4
     * Taiwan, 5 home-return permit, 6 residence permit. For codes 1 and 6, sex and birthday come
     * from the number itself.
     */
    private int certificateType;
    /**
     * 0 until a sex button is checked, then 1 for rb_man or 2 for rb_woman. It is saved as the
     * patient sex only for certificate types other than 1 and 6.
     */
    private int sexType;
    private TextView tvCardType;

    public HintViewFramelayout hintView;
    ArrayList<DoctorFoundPatient> foundPatients;
    String lastQueriedCardNo;
    /**
     * Lookup request still in flight. It is set in onSubscribe and cleared on result or error, so
     * the next lookup can dispose of it.
     */
    ResponseObserver<?> queryObserver;
    PatientSelectDialog foundPatientDialog;
    private Patient selectedPatient = null;
    /**
     * Type key sent with the save. It starts as "1", is copied from a found patient, and is
     * replaced by the key of the insurance type whose text matches tvAddress. A health card is
     * built only when the key is not "1".
     */
    private String patientType = "1";
    /**
     * Insurance card id of a found patient. It is copied onto the saved patient only when
     * non-empty.
     */
    private String cardId = "";
    /**
     * Becomes 1 once a found patient's type text has been applied. After that, choosing the
     * hospital radio no longer opens the picker by itself.
     */
    private int addressLoaded = 0;
    /**
     * Sex and birthday read from the last ID card number that parsed. validateAndSave uses them
     * for types 1 and 6, and saves any sex other than "男" as "2".
     */
    private String cardGender = "";
    private String cardBirthday = "";
    /**
     * Text of the insurance type highlighted in the picker. It is set as soon as the picker opens,
     * before the user confirms, and is what decides whether a card number is required.
     */
    private String selectedAddress = "";

    private LinearLayout llBirthday;
    private TextView tvBirthday;
    private LinearLayout llDetailInfo;


    private SysEditText etCardNo;
    private SysEditText etName;
    private ZpPhoneEditText etPhone;

    private LinearLayout llYibao;
    private LinearLayout llYibaoNumber;
    private SysEditText etYibaoNumber;
    private LinearLayout llYibaoCard;
    private TextView tvAddress;
    private ImageView ivArrow;
    private Button btnSave;

    private RadioGroup radioGroupPatientType;
    private RadioGroup radioGroupSex;

    private boolean isHospitalPatient = false;

    /**
     * Set to 1 at the end of initViews; a clear event that arrives before that is ignored.
     */
    private int initStep = 0;

    /**
     * Patient being filled in. It comes from the intent extra or a lookup match, or is created in
     * validateAndSave. Every change to the card number text sets it back to null.
     */
    private Patient patient;

    private int reservedState = 0;
    private TextView tvTitle;
    List<String> addressNames;
    private ArrayList<String> historyList = new ArrayList<>();

    /**
     * Gate checked by resetForm. It is set by the clear event and after a successful save.
     */
    private boolean resetPending = false;
    private ArrayList<String> certificateTypeNames = new ArrayList<>();

    private boolean initialized = false;
    /**
     * Date the birthday picker opens on, and afterwards the last date picked, in yyyy-MM-dd form.
     */
    private String birthday = "2000-06-15";

    /**
     * View setup runs before the dictionary request. Until that request returns, yibaoTypes stays
     * null and the insurance picker cannot open. The EventBus registration here is undone in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.ngr_consult_activity_addpatient_new_yj);

        initViews();

        loadHealthCardTypes();

    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.onEvent(getActivity(), "NRD_Patient_AddPatientPV");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads a Patient passed as the "patient" extra. If it is set by the time initViews ends, its
     * certificate number is written into the card field.
     */
    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        patient = (Patient) intent.getSerializableExtra("patient");
    }

    /**
     * EventBus calls this with String events on the main thread. Only "clearaddpatientinfo" acts,
     * and only after initViews has set initStep to 1; resetPending is raised first because
     * resetForm returns early without it.
     */
    public void onEventMainThread(String event) {
        if (event.equals("clearaddpatientinfo") && initStep == 1) {
            resetPending = true;
            resetForm();
        }
    }

    /**
     * Finds every view and attaches every listener. The defaults set first (ID card and no sex)
     * are what the card watcher and validateAndSave read until the user changes them.
     */
    private void initViews() {
        certificateType = 1;
        sexType = 0;

        initialized = true;
        llBirthday = (LinearLayout) findViewById(R.id.ll_birth);

        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        btnSave = (Button) findViewById(R.id.btn_save);
        radioGroupPatientType = (RadioGroup) findViewById(R.id.rg_group);
        radioGroupSex = (RadioGroup) findViewById(R.id.rg_group_sex);
        llYibaoCard = (LinearLayout) findViewById(R.id.ll_yibaoka);
        llYibao = (LinearLayout) findViewById(R.id.ll_yibao);
        tvTitle = (TextView) findViewById(R.id.lblcenter);

        llDetailInfo = (LinearLayout) findViewById(R.id.ll_detail_info);
        llYibaoNumber = (LinearLayout) findViewById(R.id.ll_yibaonum);

        etCardNo = (SysEditText) findViewById(R.id.et_card);
        // The key listener accepts only digits and capital letters, and the filters cap the text
        // at 20 characters and upper-case any pasted text.
        etCardNo.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        etCardNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new InputFilter.AllCaps()});
        etCardNo.setMaxLength(20);
        etName = (SysEditText) findViewById(R.id.et_name);
        etPhone = (ZpPhoneEditText) findViewById(R.id.et_phone);
        rbSelf = (RadioButton) findViewById(R.id.rb_self);
        rbHospital = (RadioButton) findViewById(R.id.rb_hospital);
        etYibaoNumber = (SysEditText) findViewById(R.id.tv_yibao_number);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        tvCardType = (TextView) findViewById(R.id.card_type);
        tvBirthday = (TextView) findViewById(R.id.tv_birth);
        tvTitle.setText("添加患者");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Any other checked id, such as the -1 that clearCheck reports, leaves sexType as it was.
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_man) {
                    sexType = 1;
                } else if (checkedId == R.id.rb_woman) {
                    sexType = 2;
                }
            }
        });

        // Self-pay clears the chosen insurance type and hides both insurance rows, so an earlier
        // card number is not sent.
        rbSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHospitalPatient = false;
                rbSelf.setChecked(true);
                tvAddress.setText("");
                selectedAddress = "";
                llYibao.setVisibility(View.GONE);
                llYibaoNumber.setVisibility(View.GONE);
                etYibaoNumber.setText("");
            }
        });
        // Shows the insurance row and opens the picker, unless a found patient has already
        // supplied the type text.
        rbHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHospitalPatient = true;
                rbHospital.setChecked(true);
                llYibao.setVisibility(View.VISIBLE);
                if (addressLoaded == 0) {
                    showAddressPicker(yibaoTypes);
                }

            }
        });

        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressPicker(yibaoTypes);
            }
        });

        rbSelf.setChecked(true);

        etCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyBoard(etCardNo);
                }
            }
        });
        etCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit drops the previously found or passed patient, so a save made after editing
            // builds a new Patient unless a lookup fills one in again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ID card formatting below inserts spaces, so they are removed before the
                // length checks; "110 101 ..." counts only its characters.
                String cardNo = etCardNo.getText().toString().replaceAll(" ", "");
                selectedPatient = null;
                patient = null;

                if (certificateType == 4) {
                    certificateType = 5;
                } else if (certificateType == 5) {
                    certificateType = 4;
                }

                switch (certificateType) {
                    // The watcher is detached while the formatted text is written back; without
                    // that, setText would call this method again from inside itself.
                    case 1://身份证
                        etCardNo.removeTextChangedListener(this);
                        String formatted = AppUtils.formatCardNo(s.toString());
                        etCardNo.setText(formatted);
                        etCardNo.setSelection(formatted.length());
                        etCardNo.addTextChangedListener(this);

                        // A lookup runs only on a complete number of 18 or 15 characters once
                        // spaces are removed.
                        if (cardNo.length() == 18 || cardNo.length() == 15) {
                            // Writing back an upper-case X fires the watcher again, which repeats
                            // these checks on the corrected text, so this pass stops here.
                            if (cardNo.length() == 18 && cardNo.contains("x")) {
                                String formatCardno = cardNo.replace("x", "X");
                                etCardNo.setText(formatCardno);
                                return;
                            }
                            // A valid number makes checkIdCard return an empty string;
                            // validateAndSave treats any other result as an error. An invalid
                            // 18-character number stops here, while a 15-character one still goes
                            // on to parsing.
                            String address = CardUtils.checkIdCard(cardNo);
                            if (!address.equals("") && cardNo.length() == 18) {
                                return;
                            }

                            // A null result keeps the sex and birthday from the previous number
                            // and skips the lookup.
                            CardUtils.CardInfo cardInfo = CardUtils.parseIdCard(cardNo);
                            if (cardInfo == null) {
                                return;
                            }

                            cardGender = cardInfo.getSex();
                            cardBirthday = cardInfo.getBirthday();

                            queryFoundPatients(cardNo);
                        }
                        break;

                    case 6: //港澳台居民居住证
                        // Residence permits get the same 18-character checks and parsing as ID
                        // cards, but no formatting and no patient lookup.
                        if (cardNo.length() == 18) {
                            if (cardNo.contains("x")) {
                                String formatCardno = cardNo.replace("x", "X");
                                etCardNo.setText(formatCardno);
                                return;
                            }
                            String address = CardUtils.checkIdCard(cardNo);
                            if (!address.equals("")) {
                                return;
                            }

                            CardUtils.CardInfo cardInfo = CardUtils.parseIdCard(cardNo);
                            if (cardInfo == null) {
                                return;
                            }
                            cardGender = cardInfo.getSex();
                            cardBirthday = cardInfo.getBirthday();
                        }
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyBoard(etPhone);
                }
            }
        });
        // The delete icon appears on focus only for the doctor's own patient; a null patient also
        // counts as own.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isOwnPatient(patient)) {
                        etName.setDelIconShow(true);
                    }
                }

                if (!hasFocus) {
                    hideSoftKeyBoard(etName);
                    etName.setDelIconShow(false);
                }
                etName.refreshState();
            }
        });
        // The certificate type row reacts to no clicks, so the type can only change in code.
        findViewById(R.id.ll_card_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不可编辑
            }
        });

        llBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        initStep = 1;
        etCardNo.setMaxLengthShow(false);
        etName.setMaxLengthShow(false);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });

        findView(R.id.llback).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                confirmBeforeExit();
            }
        });

        // Labels in the order of certificate codes 1 to 6.
        certificateTypeNames.add("身份证");
        certificateTypeNames.add("护照");
        certificateTypeNames.add("军官证");
        certificateTypeNames.add("回乡证");
        certificateTypeNames.add("台胞证");
        certificateTypeNames.add("港澳台居民居住证");

        //初始化页面
        if (patient != null) {
            // Writing the passed certificate number runs the card watcher, which sets patient back
            // to null and, for a complete ID card, starts a lookup.
            fillCertificateNo();
        }

    }

    /**
     * The back key is always consumed and goes through the same exit confirmation as the title bar
     * back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmBeforeExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty numbers are ignored. A lookup that is still running is disposed, so only the result
     * for the latest number reaches the form.
     */
    private void queryFoundPatients(String cardNo) {
        if (cardNo.equals("")) {
            return;
        }

        lastQueriedCardNo = cardNo;

        if (queryObserver != null) {
            if (!queryObserver.disposable.isDisposed()) {
                queryObserver.disposable.dispose();
            }
        }

        // The request is bound to the activity lifecycle and ends when the activity is destroyed.
        HttpClient.getInstance().create(ConsultationApi.class)
                .findPatientsByIdCard(cardNo, AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleFoundPatients((ResponseWraper) o);
                    }

                    // One match owned by this doctor's login fills the form directly. A single
                    // match owned elsewhere, or several matches, go through the selection dialog.
                    // No match unlocks the name, phone and card fields for manual entry.
                    public void handleFoundPatients(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> response) {
                        foundPatients = response.body;
                        queryObserver = null;
                        foundPatientDialog = null;
                        if (CollectionUtils.isNotEmpty(foundPatients)) {
                            if (foundPatients.size() == 1) {
                                if (isOwnPatient(foundPatients.get(0).patient)) {
                                    fillFromFoundPatient(foundPatients.get(0));
                                } else {
                                    showFoundPatientDialog();
                                }
                            } else {
                                showFoundPatientDialog();
                            }
                        } else {
                            etPhone.setEnabled(true);
                            etName.setEnabled(true);
                            etName.setDelIconShow(true);
                            etName.setMaxLengthShow(true);

                            etCardNo.setEnabled(true);
                            etCardNo.setDelIconShow(true);


                        }

                    }

                    // Failures clear the lookup state silently and leave the form as the user
                    // typed it.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        queryObserver = null;
                        foundPatients = null;
                        foundPatientDialog = null;
                    }

                    // The observer is stored here rather than after subscribe returns, so the next
                    // lookup can dispose of it while its request is still open.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        queryObserver = this;
                    }
                });
    }

    /**
     * Cancelling unlocks the fields and forgets the patient, so the save creates a new record;
     * confirming fills the form from the chosen match.
     */
    private void showFoundPatientDialog() {
        foundPatientDialog = new PatientSelectDialog(getActivity());
        foundPatientDialog.setListener(new PatientSelectDialog.SelectListener() {
            @Override
            public void onCancel() {
                etPhone.setEnabled(true);
                etName.setEnabled(true);
                etName.setMaxLengthShow(true);

                etCardNo.setEnabled(true);
                etCardNo.setDelIconShow(true);
                patient = null;
            }

            @Override
            public void onConfirm(DoctorFoundPatient patient) {
                fillFromFoundPatient(patient);
            }
        });
        foundPatientDialog.showDialog(foundPatients);
    }

    /**
     * A patient belonging to another login keeps its name and phone read-only and shown in the
     * secondary text colour; the doctor's own patient stays editable in the primary colour.
     */
    private void fillFromFoundPatient(DoctorFoundPatient foundPatient) {
        hideSoftKeyBoard(etCardNo);
        patient = foundPatient.patient;
        if (!isOwnPatient(patient)) {
            etPhone.setEnabled(false);
            etName.setEnabled(false);
            etName.setMaxLengthShow(false);
            etName.setDelIconShow(false);

            etPhone.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            etName.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        } else {
            etPhone.setEnabled(true);
            etName.setEnabled(true);
            etName.setMaxLengthShow(true);
            etName.setDelIconShow(true);
            etPhone.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            etName.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
        }
        // cardId is reset first so a previous match's card does not carry over when the new
        // patient has none.
        cardId = "";
        if (patient.getHealthCard() != null && !StringUtils.isEmpty(patient.getHealthCard().getCardId())) {
            llYibaoNumber.setVisibility(View.VISIBLE);
            cardId = patient.getHealthCard().getCardId();
            etYibaoNumber.setText(cardId);
        } else {
            llYibaoNumber.setVisibility(View.GONE);
            etYibaoNumber.setText("");
        }


        patientType = patient.getPatientType();

        // An empty phone is saved as this fixed number in validateAndSave, so a patient carrying
        // it is shown with an empty phone field.
        if("13900000000".equals(patient.getMobile())){
            etPhone.setText("");
        }else{
            etPhone.setText(patient.getMobile());
        }


        if (patient.getPatientName() != null) {
            etName.setText(patient.getPatientName());
        }

        // Text "自费" means self-pay and clears the insurance fields. Any other text checks the
        // hospital radio and shows the text, but leaves selectedAddress unchanged. validateAndSave
        // reads tvAddress for the type key and selectedAddress for the card number requirement.
        if (patient.patientTypeText != null) {
            addressLoaded = 1;
            if (patient.patientTypeText.equals("自费")) {
                rbSelf.setChecked(true);
                tvAddress.setText("");
                selectedAddress = "";
                llYibao.setVisibility(View.GONE);
                llYibaoNumber.setVisibility(View.GONE);
                etYibaoNumber.setText("");
            } else {
                rbHospital.setChecked(true);
                tvAddress.setText(patient.patientTypeText);
            }
        }

        etCardNo.setEnabled(true);
        etCardNo.setDelIconShow(true);

    }

    /**
     * Returns true for null, or when the patient's loginId equals the current doctor's loginId; a
     * patient with no loginId is not own.
     */
    private boolean isOwnPatient(Patient patient) {
        return (patient == null || (patient.getLoginId() != null && patient.getLoginId().equals(AppSession.doctor.loginId)));
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public void hideSoftKeyBoard(EditText text) {
        // Hides the keyboard using the window token of the given field.
        InputMethodManager inputManagers = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManagers.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * Checks run in order: certificate, name, sex and birthday, phone, insurance card number. The
     * first failure shows its dialog and returns without sending anything. Sex and birthday are
     * written onto patient before the phone check, so a later failure leaves them set on the
     * object.
     */
    private void validateAndSave() {

        String cardNo = etCardNo.getText().toString().replaceAll(" ", "");
        String name = etName.getText().toString();
        String phone = etPhone.getText().toString().replaceAll(" ", "");
        String selectedBirthday = tvBirthday.getText().toString();
        String address = tvAddress.getText().toString();
        String yibaoNumber;

        // 1.验证姓名
        Matcher matcher = nameRegex.matcher(name);
        // 验证证件号码
        if (certificateType != 1 && certificateType != 6) {
            // Certificate types other than 1 and 6 need a non-empty number in their own format.
            // For example, passport "E1234" (5 alphanumeric characters) passes and "E123" fails.
            if ("".equals(cardNo)) {
                showCertificateError();
                return;
            }

            boolean certificateOk = true;
            switch (certificateType) {
                case 2://护照
                case 4://台湾
                case 5://回乡证
                    if (!(alphanumericRegex.matcher(cardNo).matches() && cardNo.length() >= 5 && cardNo.length() <= 15)) {
                        showCertificateError();
                        certificateOk = false;
                    }
                    break;
                case 3://军官证
                    if (!(officerCardRegex.matcher(cardNo).matches() && cardNo.length() <= 20)) {
                        showCertificateError();
                        certificateOk = false;
                    }
                    break;
                case 6:
                    if (!(alphanumericRegex.matcher(cardNo).matches() && cardNo.length() >= 18)) {
                        showCertificateError();
                        certificateOk = false;
                    }
                    break;
            }
            if (!certificateOk) {
                return;
            }
        } else {
            // ID cards and residence permits must pass checkIdCard with an empty result; an empty
            // number is rejected as well.
            if (!CardUtils.checkIdCard(cardNo).equals("") || "".equals(cardNo)) {
                showCertificateError();
                return;
            }
        }
        // 验证姓名是否合法
        if (!matcher.matches() || "".equals(name) || name.startsWith("·") || name.endsWith("·") || name.contains("··")) {
            // Rejects, for example, "·Ann", "Ann·" and "An··n". The focus and keyboard toggle
            // happen here as well as in the dialog's confirm handler.
            showErrorDialog(1);
            etName.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        // Spaces pass the regex but are refused here, so "Ann Lee" fails.
        if (name.contains(" ")) {
            showErrorDialog(1);
            return;
        }
        // 1.5 设置性别和出生日期
        if (patient == null) {
            patient = new Patient();
        }

        String birthDay = "";
//        1.证件类型：身份证、软件生成生日、性别
        if (certificateType == 1 || certificateType == 6) {
            // Types 1 and 6 use the values parsed by the card watcher. If the current number never
            // parsed, these are the values from the last number that did, or empty strings.
            birthDay = cardBirthday;
            if (cardGender.equals("男")) {
                patient.setPatientSex("1");
            } else {
                patient.setPatientSex("2");
            }
        }
        // 2.证件类型：非身份证、手动选择生日
        else {
            // Other types need a checked sex radio and a birthday picked into the label.
            if (sexType == 0) {
                showErrorDialog(3);
                return;
            }

            if (StringUtils.isEmpty(selectedBirthday)) {
                showErrorDialog(4);
                return;
            } else {
                birthDay = selectedBirthday;
            }
            patient.setPatientSex(sexType + "");
        }
        patient.setBirthday(birthDay);


        // Only the length is checked after spaces are removed: "138 0000 0000" becomes 11
        // characters and passes, while "12345" fails.
        if ("".equals(phone)) {
            phone = "13900000000";
        } else if (!"".equals(phone)) {
            if (phone.length() != 11) {
                showErrorDialog(2);
                etPhone.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                return;
            }
        }
        // 判断当前医保类型是否需要填写医保卡号
        needsYibaoNumber = false;
        // A card number is needed when the highlighted insurance type is in the required list; the
        // flag is recomputed on each save.
        if (CollectionUtils.isNotEmpty(cardNoRequiredTypes)) {
            for (int i = 0; i < cardNoRequiredTypes.size(); i++) {
                if (cardNoRequiredTypes.get(i).equals(selectedAddress)) {
                    needsYibaoNumber = true;
                }
            }
        }
        if (needsYibaoNumber) {
            // The number must be 1 to 20 letters or digits; "AB12 34" fails because of the space.
            String yibaoText = etYibaoNumber.getText().toString();
            Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
            Matcher m = p.matcher(yibaoText);
            if (!m.matches() || StringUtils.isEmpty(yibaoText) || yibaoText.length() > 20) {
                showErrorDialog(10);
                return;
            }
        }
        if (!StringUtils.isEmpty(cardNo)) {
            patient.certificate = cardNo;
        }
        if (!StringUtils.isEmpty(cardId)) {
            patient.setCardId(cardId);
        }
        // The last insurance type whose text equals tvAddress supplies the key. With no match,
        // patientType keeps its earlier value.
        if (!StringUtils.isEmpty(tvAddress.getText().toString()) && yibaoTypes != null) {
            for (int i=0;i<yibaoTypes.size();i++){
                if(yibaoTypes.get(i).getText().equals(tvAddress.getText().toString())){
                    patientType = yibaoTypes.get(i).getKey();
                }
            }
        }
        // 3.保存就诊人信息
        patient.certificateType = certificateType;
        patient.setMobile(phone);
        patient.setPatientName(name);
        patient.setPatientType(patientType);
        patient.setPatientTypeText(tvAddress.getText().toString());
        patient.setPatientType(patientType);

        // The list always replaces the patient's health cards. It stays empty for type "1" or when
        // no number was entered.
        List<HealthCard> list = new ArrayList<>();

        yibaoNumber = etYibaoNumber.getText().toString();
        if (!"1".equals(patientType) && !StringUtils.isEmpty(yibaoNumber)) {
            HealthCard healthCard = new HealthCard();
            healthCard.setCardType("2");
            if (patient.getMpiId() != null) {
                healthCard.setMpiId(patient.getMpiId());
            }
            healthCard.setCardId(yibaoNumber);
            // Integer.parseInt throws on a non-numeric key, so insurance type keys must be digits
            // here.
            healthCard.setCardOrgan(Integer.parseInt(patientType));
            list.add(healthCard);
        }
        patient.setHealthCards(list);
        // The loading dialog is dismissed in both the success and the error path of savePatient.
        LoadingDialog.show(getActivity());
        savePatient(patient);
    }

    /**
     * Codes 1, 2, 3, 4 and 10 cover name, phone, sex, birthday and insurance card number; any
     * other code shows nothing.
     */
    private void showErrorDialog(int status) {
        switch (status) {
            case 1:
                CustomDialog.showMessage(getActivity(), "请输入正确的姓名", getActivity().getResources().getString(R.string.certificate_name_rule), new ConfirmListener() {

                    @Override
                    public void confirminterface() {
                        etName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                break;
            case 2:
                CustomDialog.showMessage(getActivity(), "", "请输入正确的手机号", new ConfirmListener() {

                    @Override
                    public void confirminterface() {
                        etPhone.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                break;
            case 3:
                CustomDialog.showMessage(getActivity(), "", "请选择性别", new ConfirmListener() {

                    @Override
                    public void confirminterface() {

                    }
                });
                break;
            case 4:
                // The birthday prompt offers a button that opens the date picker directly.
                final CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                alertDialogBuilder.setMessage("请选择出生日期");
                alertDialogBuilder.setPositiveButton("去选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showBirthdayPicker();
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;

            case 10:
                CustomDialog.showMessage(getActivity(), "",
                        "医保卡号格式错误，请重新填写", new ConfirmListener() {

                            @Override
                            public void confirminterface() {
                                etYibaoNumber.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                break;
        }
    }

    /**
     * The dialog body is the format rule string for the current certificate type; confirming
     * returns focus and the keyboard to the card field.
     */
    private void showCertificateError() {
        String value = "";
        switch (certificateType) {
            case 1:
                value = getActivity().getResources().getString(R.string.certificate_idcard);
                break;
            case 2:
                value = getActivity().getResources().getString(R.string.certificate_passport);
                break;
            case 3:
                value = getActivity().getResources().getString(R.string.certificate_offcier_card);
                break;
            case 4:
                value = getActivity().getResources().getString(R.string.certificate_taiwan);
                break;
            case 5:
                value = getActivity().getResources().getString(R.string.certificate_home);
                break;
            case 6:
                value = getActivity().getResources().getString(R.string.certificate_hongkong);
                break;
        }
        CustomDialog.showMessage(getActivity(),
                "请输入正确的证件号码", value, new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        etCardNo.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
    }


    /**
     * On success the screen keeps the returned Patient, posts it on EventBus for other
     * subscribers, links it to the doctor and finishes.
     */
    private void savePatient(final Patient patient) {
        HttpClient.getInstance().create(ConsultationApi.class)
                .saveOrUpdatePatientForDoctor(patient, AppSession.doctor.getDoctorId(), 88)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleSavedPatient((Patient) o);
                    }

                    public void handleSavedPatient(@NonNull Patient patient) {

                        LoadingDialog.dismiss();

                        Analytics.onEvent(getActivity(), "NRD_Patient_save");

                        ToastUtil.show(getString(R.string.ngr_appoint_add_success), Toast.LENGTH_SHORT);
                        AddPatientActivity.this.patient = patient;
                        resetPending = true;
                        EventBus.getDefault().post(AddPatientActivity.this.patient);

                        addDoctorPatientRelation();

                        finish();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Status 609 shows its message. Other failures show a generic notice and
                        // leave the form as filled.
                        if (e instanceof ExceptionHandle.ResponeThrowable
                                && ((ExceptionHandle.ResponeThrowable) e).code == 609) {
                            ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.show("保存失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Links the saved patient's mpiId to the doctor id parsed from AppSession.doctorId. Both
     * callbacks are empty, so the result never reaches the screen, which is already finishing.
     */
    private void addDoctorPatientRelation() {
        if (patient == null) {
            return;
        }
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
        relationPatient.mpiId = patient.getMpiId();
        AddRelationPatient relationApi = new AddRelationPatient(getActivity(), relationPatient);
        relationApi.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        relationApi.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

            }
        });
        relationApi.send();
    }

    // 初始化页面数据
    private void fillCertificateNo() {
        // Setting the text runs the card watcher, just as typing would.
        etCardNo.setText(patient.certificate);
    }

    /**
     * Returns the form to its starting state: self-pay, ID card, no sex, empty fields, with name,
     * phone and card unlocked.
     */
    private void resetForm() {
        if (!resetPending) {
            return;
        }
        rbSelf.setChecked(true);
        tvAddress.setText("");
        selectedAddress = "";
        llYibao.setVisibility(View.GONE);
        llYibaoNumber.setVisibility(View.GONE);
        etYibaoNumber.setText("");
        etPhone.setText("");
        etName.setText("");
        etCardNo.setText("");
        tvBirthday.setText("");
        etPhone.setEnabled(true);
        etName.setEnabled(true);
        etName.setDelIconShow(true);
        etName.setMaxLengthShow(true);

        etCardNo.setEnabled(true);
        etCardNo.setDelIconShow(true);

        // clearCheck reports -1 to the sex listener, which ignores it, so sexType has to be reset
        // separately.
        radioGroupSex.clearCheck();
        sexType = 0;
        tvCardType.setText("身份证");
        certificateType = 1;
        llDetailInfo.setVisibility(View.GONE);
    }

    /**
     * Each opening hides and clears the card number row; confirming shows it again if the chosen
     * type requires a number.
     */
    private void showAddressPicker(final List<YibaotypeModel> yibaoTypes) {
        if (yibaoTypes == null) {
            return;
        }
        llYibaoNumber.setVisibility(View.GONE);
        etYibaoNumber.setText("");
        addressNames = new ArrayList<>();

        addressNames.clear();
        for (int i = 0; i < yibaoTypes.size(); i++) {
            addressNames.add(yibaoTypes.get(i).getText());
            // The default highlight is the item with key "3301"; a previously chosen text found in
            // the list takes precedence below.
            if (yibaoTypes.get(i) != null && yibaoTypes.get(i).getKey().equals("3301")) {
                selectedAddressIndex = i;
            }
        }

        if (!StringUtils.isEmpty(selectedAddress)) {
            for (int i = 0; i < yibaoTypes.size(); i++) {
                if (yibaoTypes.get(i).getText().equals(selectedAddress)) {
                    selectedAddressIndex = i;
                }
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_dialog_select_address, null);
        alertDialog.setView(inflate);
        datePicker = (DatePickerView) inflate.findViewById(R.id.pv_select_address);
        datePicker.setRange(60, 30, true);
        datePicker.setData(addressNames);
        datePicker.setSelected(selectedAddressIndex);
        datePicker.setIsLoop(false);
        // The highlighted text is stored at once, so confirming without scrolling selects it.
        selectedAddress = yibaoTypes.get(selectedAddressIndex).getText();
        final TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        final TextView sure = (TextView) inflate.findViewById(R.id.tv_sure);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = alertDialog.getWindow().getAttributes().height;
        params.width = alertDialog.getWindow().getAttributes().width;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(params);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        alertDialog.show();

        // Cancel writes the fixed default label if no type is shown yet, but selectedAddress keeps
        // the last highlighted text.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(tvAddress.getText().toString())) {
                    tvAddress.setText("杭州医保");
                } else {
                    tvAddress.setText(tvAddress.getText().toString());
                }
                alertDialog.dismiss();
            }
        });

        // Shows the card number row when the chosen type is in the required list, then writes the
        // choice to tvAddress.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //在自定义布局里面的控件需设置自己的点击事件
                if (CollectionUtils.isNotEmpty(cardNoRequiredTypes)) {
                    for (int i = 0; i < cardNoRequiredTypes.size(); i++) {
                        if (cardNoRequiredTypes.get(i).equals(selectedAddress)) {
                            llYibaoNumber.setVisibility(View.VISIBLE);
                        }
                    }
                }
                tvAddress.setText(selectedAddress);
                alertDialog.dismiss();
            }
        });

        //滑动监听
        datePicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                //选中关键代码
                selectedAddress = text;
            }
        });

        // Applies the same default label when the dialog closes in any other way, such as back or
        // a touch outside.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (StringUtils.isEmpty(tvAddress.getText().toString())) {
                    tvAddress.setText("杭州医保");
                } else {
                    tvAddress.setText(tvAddress.getText().toString());
                }
            }
        });
    }


    // 加载地址类型名称
    private void loadHealthCardTypes() {
        // Each success rebuilds both lists from scratch. A failure shows a toast and leaves them
        // as they were, null on the first load.
        RequestHelper.request(new GetHealthCardTypeDict(),
                new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable responseObject) {
                        GetHealthCardTypeDictResponse response = (GetHealthCardTypeDictResponse) responseObject;
                        yibaoTypes = new ArrayList<>();
                        cardNoRequiredTypes = new ArrayList<>();
                        int size = response.items.size();
                        for (int i = 0; i < size; i++) {
                            YibaotypeModel item = response.items.get(i);

                            // Self-pay and the generic entry are left out of the picker; self-pay
                            // is offered by its own radio.
                            if (item != null && !item.getText().equals("自费") && !item.getText().equals("医保")) {
                                yibaoTypes.add(item);
                            }


                            // Every item is checked for the card-number flag, including the two
                            // left out of the picker. getInputCardNo must not be null here when
                            // properties exist.
                            if (item != null && item.getProperties() != null && item.getProperties().getInputCardNo().equals("true")) {
                                cardNoRequiredTypes.add(item.getText());
                            }
                        }
                    }
                },
                new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int status, String content) {
                        ToastUtil.show("获取数据失败", Toast.LENGTH_SHORT);
                    }
                }, null);
    }

    /**
     * Year, month and day only, opening on the stored birthday and limited to dates between
     * 1900-01-01 and now.
     */
    private void showBirthdayPicker() {
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                birthday = formatDate(date);
                tvBirthday.setText(birthday);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(parseBirthday(birthday))
                .setRangDate(parseBirthday("1900-01-01"), Calendar.getInstance())
                .build()
                .show();
    }

    /**
     * Produces strings like "2000-06-15", the same pattern parseBirthday reads.
     */
    private String formatDate(Date date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        return simpleDateFormat.format(date);
    }

    /**
     * Parses a yyyy-MM-dd string into a Calendar; both callers pass either the stored birthday or
     * the fixed lower bound.
     */
    public Calendar parseBirthday(String dateString) {
        SimpleDateFormat simpleDateFormats = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            date = simpleDateFormats.parse(dateString);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        calendar.setTime(date);
        return calendar;
    }

    private void confirmBeforeExit() {

        // The screen closes at once only when the card, name, phone and insurance number fields
        // are all empty; otherwise the user must choose "退出" in the confirm dialog.
        if (StringUtils.isEmpty(etCardNo.getText().toString()) && StringUtils.isEmpty(etName.getText().toString())
                && StringUtils.isEmpty(etPhone.getText().toString()) && StringUtils.isEmpty(etYibaoNumber.getText().toString())) {
            //如果都没填信息，则退出activity

            finish();
        } else {
            // 已经填写了表单
            CustomDialog.showConfirmDialog(getActivity(),
                    getString(R.string.ngr_back_shouldback),
                    "取消", "退出", new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            // 取消退出
                        }
                    }, new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                            finish();
                        }
                    });

        }
    }
}
