/*
 * Runs a screen where a doctor enters a new patient, or picks up an existing one, and saves it to
 * the server. The doctor enters a certificate type and number, name, mobile number, sex and
 * birthday, and a payment category: self-pay or an insurance type loaded from a dictionary at
 * creation, with an optional insurance card number. For the ID-card type, a valid number is parsed
 * for sex and birthday and triggers a search of existing patients. A single match owned by the
 * doctor fills the form, and any other match opens a chooser dialog. On save, submitPatient
 * validates the fields in a fixed order and builds currentPatient, which savePatientToServer
 * posts; the result is announced on EventBus and the doctor relation is then bound. An EventBus
 * String event, "clearaddpatientinfo", resets the form once the views are wired.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatient;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.dialog.PatientChooserDialog;
import com.syteza.ngaridoctor.transfer.http.TransferService;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Route(path = "/transfer/addpatient")
public class AddPatientActivity extends SysFragmentActivity {
    private boolean initialized;
    public HintViewFramelayout hintView;
    /**
     * Certificate code that is sent with the patient. It starts at 1 (ID card) and is remapped
     * from the picker index in showCardTypePicker. Codes 1 and 6 take sex and birthday from the
     * parsed number. The other codes read them from the sex radios and the birth picker.
     */
    private int certificateType;
    /**
     * 0 means no sex radio is checked, 1 is the man radio and 2 the woman radio. It is stored on
     * the patient as the string "1" or "2", and submitPatient rejects 0 for certificate types
     * other than 1 and 6.
     */
    private int sexType;
    private TextView cardTypeText;
    private TextView addressText;
    private TextView titleText;
    private TextView birthText;
    private RadioGroup groupRadio;
    private RadioGroup sexGroup;
    private RadioButton selfRadio;
    private RadioButton hospitalRadio;
    private SysEditText yibaoNumberEdit;
    private LinearLayout yibaoCardLayout;
    private LinearLayout yibaoLayout;
    private LinearLayout yibaoNumLayout;
    private LinearLayout detailInfoLayout;
    private LinearLayout birthLayout;
    private SysEditText cardEdit;
    private SysEditText nameEdit;
    private ZpPhoneEditText phoneEdit;
    /**
     * Matches from the latest certificate search. It is the list handed to the chooser dialog, and
     * it is set to null when the search fails.
     */
    ArrayList<DoctorFoundPatient> foundPatients;
    String lastSearchCardNo;
    /**
     * Observer of the search in flight, kept so that a newer search can dispose it. It is cleared
     * when a response or an error arrives.
     */
    ResponseObserver<?> searchSubscriber;
    PatientChooserDialog patientChooser;

    private ImageView arrowIcon;
    private Button saveButton;

    /**
     * Patient being edited. Null means a new Patient is created at submit. fillPatientInfo sets
     * it, every change to the card text and a skip in the chooser clear it, and a successful save
     * replaces it with the server's copy.
     */
    private Patient currentPatient;
    private Patient lastPatient = null;
    /**
     * Payment category key, where "1" is self-pay. fillPatientInfo and the self radio set it, and
     * submitPatient overwrites it with the key of the insurance type whose text equals the address
     * label.
     */
    private String patientType = "1";
    /**
     * Card id taken from a found patient's health card. It is reset to empty on each fill and
     * copied onto the patient at submit only when it is non-empty.
     */
    private String healthCardId = "";
    /**
     * Stays 0 until fillPatientInfo sees a patient with a type text. While it is 0, tapping the
     * hospital radio opens the insurance picker at once.
     */
    private int patientTypeIndex = 0;
    /**
     * Sex and birthday parsed from a valid ID number. At submit, a genderText of "男" maps to sex
     * "1", and any other value, empty included, maps to "2".
     */
    private String genderText = "";
    private String birthdayText = "";
    /**
     * Text of the insurance type chosen in the picker. The picker updates it while scrolling, and
     * it is matched against cardNoRequiredTypes to decide whether a card number is required.
     */
    private String patientTypeName = "";
    private boolean needYibaoNumber = false;
    /**
     * Insurance types from the dictionary, leaving out those whose text is "自费" or "医保". It stays
     * null until the load succeeds, and showAddressPicker does nothing while it is null.
     */
    private List<YibaotypeModel> yibaoTypes;
    private ArrayList<String> cardTypeList = new ArrayList<>();
    /**
     * resetForm clears the form only while this flag is true. It is set by the clear event and by
     * a successful save.
     */
    private boolean resetRequested = false;
    /**
     * Set to 1 at the end of initViews. A clear event that arrives before then is ignored, because
     * the views it would touch are not wired yet.
     */
    private int viewsReady = 0;
    /**
     * Zero-based picker row of the certificate type, used to reopen the picker on that row. It is
     * mapped to certificateType on selection.
     */
    private int cardTypeIndexSelected = 0;
    private ArrayList<String> certificateNames = new ArrayList<>();

    private boolean isHospital = false;

    List<String> addressNames;
    private DatePickerView datePicker;
    private int selectedAddressIndex;
    /**
     * Texts of dictionary types whose properties have inputCardNo equal to "true". When one of
     * them is chosen, the insurance number row is shown and the number becomes required at submit.
     */
    private List<String> cardNoRequiredTypes;
    /**
     * Accepts Latin letters, CJK ideographs, a space, a middle dot and a bullet. submitPatient
     * still rejects leading, trailing or doubled middle dots and any space.
     */
    Pattern nameRegex = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020\\·\\•]+$");
    /**
     * Letters and digits only. It is used for the passport-style types in submitPatient.
     */
    Pattern cardNoRegex = Pattern.compile("^[a-zA-Z0-9]+$");
    /**
     * Like cardNoRegex, but it also admits CJK characters. It is used for certificate type 3.
     */
    Pattern idCardRegex = Pattern.compile("^[a-zA-Z0-9\\u4E00-\\u9FA5]+$");
    /**
     * Date the birth picker opens on, updated to each picked date in the form yyyy-MM-dd.
     */
    private String birthDate = "2000-06-15";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive String events. The matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_addpatient_new);
        initViews();
        // The request is asynchronous. Until its success callback runs, yibaoTypes and
        // cardNoRequiredTypes are null and the insurance picker does not open.
        this.loadHealthCardTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page-view event on every resume, not just on first creation.
        Analytics.onEvent(getActivity(), "NRD_Patient_AddPatientPV");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for posted Strings. Only "clearaddpatientinfo" acts:
     * it sets resetRequested first because resetForm does nothing without it.
     */
    public void onEventMainThread(String obj) {
        if (obj.equals("clearaddpatientinfo")) {
            if (viewsReady == 1) {
                resetRequested = true;
                resetForm();
            }
        }
    }

    private void initViews() {
        // Defaults are the ID-card type with no sex selected, matching the initial "身份证" label
        // that resetForm also restores.
        certificateType = 1;
        sexType = 0;
        initialized = true;

        birthLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_birth);
        hintView = (HintViewFramelayout) findViewById(AppResources.IdRes2.idhintview);
        saveButton = (Button) findViewById(AppResources.IdRes2.btn_save);
        groupRadio = (RadioGroup) findViewById(AppResources.IdRes2.rg_group);
        sexGroup = (RadioGroup) findViewById(AppResources.IdRes2.rg_group_sex);

        yibaoCardLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_yibaoka);
        yibaoLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_yibao);
        titleText = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        detailInfoLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_detail_info);
        yibaoNumLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_yibaonum);
        cardEdit = (SysEditText) findViewById(AppResources.IdRes2.et_card);
        // The digits key listener admits only digits and uppercase letters. The filters cap the
        // number at 20 characters and upper-case any pasted text.
        cardEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new InputFilter.AllCaps()});
        cardEdit.setMaxLength(20);
        nameEdit = (SysEditText) findViewById(AppResources.IdRes2.et_name);
        phoneEdit = (ZpPhoneEditText) findViewById(AppResources.IdRes2.et_phone);
        selfRadio = (RadioButton) findViewById(AppResources.IdRes2.rb_self);
        hospitalRadio = (RadioButton) findViewById(AppResources.IdRes2.rb_hospital);
        yibaoNumberEdit = (SysEditText) findViewById(AppResources.IdRes2.tv_yibao_number);
        addressText = (TextView) findViewById(AppResources.IdRes2.tv_address);
        arrowIcon = (ImageView) findViewById(AppResources.IdRes2.iv_arrow);
        cardTypeText = (TextView) findViewById(AppResources.IdRes2.card_type);

        birthText = (TextView) findViewById(AppResources.IdRes2.tv_birth);

        titleText.setText(getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_addpatient));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Keeps sexType in step with the radios. clearCheck in resetForm fires this with no
        // matching id, so sexType is reset there by hand.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == AppResources.IdRes2.rb_man) {
                    sexType = 1;
                } else if (checkedId == AppResources.IdRes2.rb_woman) {
                    sexType = 2;
                }
            }
        });
        // Switching to self-pay restores key "1" and clears the insurance label, the chosen type
        // name and the number. The insurance rows are hidden so none of that is sent.
        selfRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHospital = false;
                selfRadio.setChecked(true);
                patientType = "1";
                addressText.setText("");
                patientTypeName = "";
                yibaoLayout.setVisibility(View.GONE);
                yibaoNumLayout.setVisibility(View.GONE);
                yibaoNumberEdit.setText("");
            }
        });
        // This only reveals the insurance row and does not change patientType. The key is derived
        // from the label at submit, so a hospital choice with no label selected keeps the previous
        // key.
        hospitalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHospital = true;
                hospitalRadio.setChecked(true);

                yibaoLayout.setVisibility(View.VISIBLE);
                if (patientTypeIndex == 0) {
                    showAddressPicker(yibaoTypes);
                }
            }
        });
        // Tapping the label reopens the insurance picker. Like the hospital radio, it does nothing
        // while the dictionary is not loaded.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressPicker(yibaoTypes);
            }
        });
        selfRadio.setChecked(true);
        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyBoard(cardEdit);
                }
            }
        });
        // Reacts to each edit of the certificate number. It detaches the form from any found
        // patient and, for types 1 and 6, parses a complete number for sex and birthday.
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces inserted by the formatter are stripped, so length checks count only the
                // number's own characters.
                String cardNo = cardEdit.getText().toString().replaceAll(" ", "");
                // Any edit makes the form describe a new patient again, so a later submit creates
                // a fresh Patient instead of changing a found one.
                lastPatient = null;
                currentPatient = null;
                switch (certificateType) {
                    case 1:
                        // The watcher detaches itself while it writes the grouped text back.
                        // Otherwise setText would re-enter onTextChanged without end. The cursor
                        // is moved to the end and the watcher is re-attached afterwards.
                        cardEdit.removeTextChangedListener(this);
                        String textAdd = AppUtils.formatCardNo(s.toString());
                        cardEdit.setText(textAdd);
                        cardEdit.setSelection(textAdd.length());
                        cardEdit.addTextChangedListener(this);
                        // Only 15 or 18 characters are treated as a complete ID number. With 17,
                        // for example, the method returns after formatting.
                        if (cardNo.length() != 18 && cardNo.length() != 15) {
                            return;
                        }
                        // A lowercase x in an 18-character number is replaced with X. Because the
                        // watcher is attached again, that setText re-runs this method on the
                        // corrected text, which then carries on to validation.
                        if (cardNo.length() == 18 && cardNo.contains("x")) {
                            String textAdd1 = cardNo.replace("x", "X");
                            cardEdit.setText(textAdd1);
                            return;
                        }
                        // checkIdCard returns an empty string for a valid number. Its result stops
                        // only 18-character numbers, so a 15-character number goes straight to
                        // parsing.
                        String validateResult = CardUtils.checkIdCard(cardNo);
                        if (!validateResult.equals("") && cardNo.length() == 18) {
                            return;
                        }
                        // Parsing supplies the sex and birthday used at submit. A null result
                        // leaves the previous genderText and birthdayText in place.
                        CardUtils.CardInfo cardInfo = CardUtils.parseIdCard(cardNo);
                        if (cardInfo == null) {
                            return;
                        }
                        genderText = cardInfo.getSex();
                        birthdayText = cardInfo.getBirthday();
                        // Only the ID-card type searches for existing patients. Type 6 below
                        // parses the number without a search.
                        searchPatientByCardNo(cardNo);
                        break;
                    // Type 6 needs exactly 18 characters and a clean check, and no reformatting is
                    // applied. It only refreshes genderText and birthdayText.
                    case 6:
                        if (cardNo.length() != 18) {
                            return;
                        }
                        if (cardNo.contains("x")) {
                            String textAdd2 = cardNo.replace("x", "X");
                            cardEdit.setText(textAdd2);
                            return;
                        }
                        String validateResult1 = CardUtils.checkIdCard(cardNo);
                        if (!validateResult1.equals("")) {
                            return;
                        }
                        CardUtils.CardInfo cardInfo2 = CardUtils.parseIdCard(cardNo);
                        if (cardInfo2 == null) {
                            return;
                        }
                        genderText = cardInfo2.getSex();
                        birthdayText = cardInfo2.getBirthday();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyBoard(phoneEdit);
                }
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon appears on focus only when there is no found patient or the
                // found patient belongs to this doctor. The name of another doctor's patient stays
                // uneditable.
                if (hasFocus && isSelfPatient(currentPatient)) {
                    nameEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    hideSoftKeyBoard(nameEdit);
                    nameEdit.setDelIconShow(false);
                }
                nameEdit.refreshDelIcon();
            }
        });
        findViewById(AppResources.IdRes2.ll_card_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardTypePicker();
            }
        });
        birthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthPicker();
            }
        });
        // From here on, clear events may reset the form because every view it touches is bound.
        viewsReady = 1;
        cardEdit.setMaxLengthShow(false);
        nameEdit.setMaxLengthShow(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPatient();
            }
        });

        // The back arrow goes through the same unsaved-input check as the hardware back key.
        findView(AppResources.IdRes2.llback).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                confirmExit();
            }
        });
        // The order of these names is load-bearing. certificateType is the picker index + 1 (4
        // and 5 swapped), and showCardTypePicker keys input type, detail visibility and length limits off the same
        // index.
        certificateNames.add("身份证");
        certificateNames.add("护照");
        certificateNames.add("军官证");
        certificateNames.add("回乡证");
        certificateNames.add("台胞证");
        certificateNames.add("港澳台居民居住证");
    }

    /**
     * The back key is consumed here, so leaving always goes through confirmExit rather than
     * finishing directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Searches patients by certificate number for the logged-in doctor. An earlier search still in
     * flight is disposed first, so a slow reply for an older number cannot overwrite the results
     * for the newer one.
     */
    private void searchPatientByCardNo(final String cardNo) {
        if (cardNo.equals("")) {
            return;
        }
        lastSearchCardNo = cardNo;
        if (searchSubscriber != null && !searchSubscriber.disposable.isDisposed()) {
            searchSubscriber.disposable.dispose();
        }
        // The request is bound to the activity lifecycle until DESTROY, so no callback touches
        // views after the screen is gone.
        HttpClient.getInstance()
                .create(TransferService.class)
                .findPatientsByCertificate(cardNo, AppSession.doctor.doctorId.intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        // Keeps a reference to this observer so that the next call can dispose it.
                        searchSubscriber = this;
                    }

                    @Override
                    public void onNext(@NonNull Object value) {
                        handleResponse((ResponseWraper<ArrayList<DoctorFoundPatient>>) value);
                    }

                    // With one match owned by this doctor, the form is filled at once. With one
                    // match owned by someone else, or several matches, the chooser is shown. With
                    // no match, the fields are unlocked for manual entry.
                    public void handleResponse(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> response) {
                        foundPatients = response.body;
                        searchSubscriber = null;
                        patientChooser = null;
                        if (CollectionUtils.isNotEmpty(foundPatients)) {
                            if (foundPatients.size() == 1) {
                                if (isSelfPatient(foundPatients.get(0).patient)) {
                                    fillPatientInfo(foundPatients.get(0));
                                } else {
                                    showPatientChooser();
                                }
                            } else {
                                showPatientChooser();
                            }
                        } else {
                            phoneEdit.setEnabled(true);
                            nameEdit.setEnabled(true);
                            nameEdit.setDelIconShow(true);
                            nameEdit.setMaxLengthShow(true);
                            cardEdit.setEnabled(true);
                            cardEdit.setDelIconShow(true);
                        }
                    }

                    // A failed search clears the results and the observer reference. It leaves the
                    // typed fields untouched.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        searchSubscriber = null;
                        foundPatients = null;
                        patientChooser = null;
                    }
                });
    }

    /**
     * Shows foundPatients for selection. Choosing one fills the form, while skipping unlocks the
     * fields and clears currentPatient so that the save creates a new patient.
     */
    private void showPatientChooser() {
        patientChooser = new PatientChooserDialog(getActivity());
        patientChooser.setOnChooseListener(new PatientChooserDialog.OnChooseListener() {
            @Override
            public void onChoose(DoctorFoundPatient patient) {
                fillPatientInfo(patient);
            }

            @Override
            public void onSkip() {
                phoneEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                nameEdit.setMaxLengthShow(true);
                cardEdit.setEnabled(true);
                cardEdit.setDelIconShow(true);
                currentPatient = null;
            }
        });
        patientChooser.show(foundPatients);
    }

    /**
     * Copies a found patient into the form and locks the certificate field. Name and phone are
     * locked and greyed when the patient does not belong to this doctor. Otherwise they stay
     * editable in the primary color.
     */
    private void fillPatientInfo(DoctorFoundPatient foundPatient) {
        hideSoftKeyBoard(cardEdit);
        currentPatient = foundPatient.patient;
        if (!isSelfPatient(currentPatient)) {
            phoneEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            nameEdit.setMaxLengthShow(false);
            nameEdit.setDelIconShow(false);
            phoneEdit.setTextColor(getResources().getColor(AppResources.Colors.ngr_textColorSecondary));
            nameEdit.setTextColor(getResources().getColor(AppResources.Colors.ngr_textColorSecondary));
        } else {
            phoneEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setMaxLengthShow(true);
            nameEdit.setDelIconShow(true);
            phoneEdit.setTextColor(getResources().getColor(AppResources.Colors.ngr_textColorPrimary));
            nameEdit.setTextColor(getResources().getColor(AppResources.Colors.ngr_textColorPrimary));
        }
        // The card id is reset before each fill so that a previous patient's card is not carried
        // over. The number row is shown only when the patient has a non-empty health card id.
        healthCardId = "";
        if (currentPatient.getHealthCard() != null && !StringUtils.isEmpty(currentPatient.getHealthCard().getCardId())) {
            yibaoNumLayout.setVisibility(View.VISIBLE);
            healthCardId = currentPatient.getHealthCard().getCardId();
            yibaoNumberEdit.setText(healthCardId);
        } else {
            yibaoNumLayout.setVisibility(View.GONE);
            yibaoNumberEdit.setText("");
        }
        patientType = currentPatient.getPatientType();
        if (currentPatient.getMobile() != null) {
            phoneEdit.setText(currentPatient.getMobile());
        }
        if (currentPatient.getPatientName() != null) {
            nameEdit.setText(currentPatient.getPatientName());
        }
        // Having a type text marks the patient as typed (patientTypeIndex 1), so the hospital
        // radio stops auto-opening the picker. "自费" selects self-pay; any other text becomes the
        // insurance label.
        if (currentPatient.patientTypeText != null) {
            patientTypeIndex = 1;
            if (currentPatient.patientTypeText.equals("自费")) {
                selfRadio.setChecked(true);
                addressText.setText("");
                patientTypeName = "";
                yibaoLayout.setVisibility(View.GONE);
                yibaoNumLayout.setVisibility(View.GONE);
                yibaoNumberEdit.setText("");
            } else {
                hospitalRadio.setChecked(true);
                addressText.setText(currentPatient.patientTypeText);
            }
        }
        // The number is locked after a fill. Only a skip, an empty search result or resetForm
        // re-enable it.
        cardEdit.setEnabled(false);
        cardEdit.setDelIconShow(false);
    }

    /**
     * A null patient counts as the doctor's own, which keeps the fields editable for new entries.
     * Otherwise ownership means the patient's loginId equals the session doctor's loginId.
     */
    private boolean isSelfPatient(Patient patient) {
        if (patient == null) {
            return true;
        } else if (patient.getLoginId() != null && patient.getLoginId().equals(AppSession.doctor.loginId)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void hideSoftKeyBoard(EditText v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Validates in a fixed order: certificate, name, then sex and birthday for types other than 1
     * and 6, then the phone and the insurance number. The first failure shows its dialog and
     * returns before anything is sent. If everything passes, the patient is built and posted.
     */
    private void submitPatient() {
        String cardText = cardEdit.getText().toString().replaceAll(" ", "");
        String nameText = nameEdit.getText().toString();
        String phoneText = phoneEdit.getText().toString().replaceAll(" ", "");
        String birthText = this.birthText.getText().toString();
        String addressT = addressText.getText().toString();

        Matcher nameMatcher = nameRegex.matcher(nameText);
        // Types other than 1 and 6 are checked against their own pattern and length. For example,
        // passport type 2 accepts "AB123" (5 characters) and rejects "AB12". Type 3 allows up to
        // 20 characters, including CJK ones.
        if (certificateType != 1 && certificateType != 6) {

            if ("".equals(cardText)) {
                showCertificateError();
                return;
            } else {
                switch (certificateType) {
                    case 3:
                        if (!idCardRegex.matcher(cardText).matches() || !(cardText.length() <= 20)) {
                            showCertificateError();
                            return;
                        }
                        break;
                    case 2:
                    case 4:
                    case 5:
                        if (!cardNoRegex.matcher(cardText).matches() || !(cardText.length() >= 5 && cardText.length() <= 15)) {
                            showCertificateError();
                            return;
                        }
                        break;
                    case 6:
                        if (!cardNoRegex.matcher(cardText).matches() || !(cardText.length() >= 18)) {
                            showCertificateError();
                            return;
                        }
                        break;
                }
            }
        } else {
            // Types 1 and 6 require a non-empty number that passes the checksum-style check, which
            // returns an empty string on success.
            if (!CardUtils.checkIdCard(cardText).equals("") || "".equals(cardText)) {
                showCertificateError();
                return;
            }
        }
        // For example, "·Ann", "Ann·" and "A··B" all fail. The name field then takes focus and the
        // soft keyboard is toggled.
        if (!nameMatcher.matches() || "".equals(nameText) || nameText.startsWith("·") || nameText.endsWith("·") || nameText.contains("··")) {
            showInputError(1);
            nameEdit.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        } else if (nameText.contains(" ")) {
            showInputError(1);
            return;
        } else {
            // A found patient is updated in place. Otherwise a new Patient is created and filled
            // from the form.
            if (currentPatient == null) {
                currentPatient = new Patient();
            }
            // Types 1 and 6 ignore the sex radios and birth picker and use the values parsed from
            // the number.
            if (certificateType == 1 || certificateType == 6) {
                // sex and birthday come from the parsed certificate number
                String cardBirth = birthdayText;
                if (genderText.equals("男")) {
                    currentPatient.setPatientSex("1");
                } else {
                    currentPatient.setPatientSex("2");
                }
                currentPatient.setBirthday(cardBirth);
            } else {
                // The other types must have a sex chosen before a birthday is required. Each gap
                // gets its own prompt.
                if (sexType == 0) {
                    showInputError(3);
                    return;
                } else if (StringUtils.isEmpty(birthText)) {
                    showInputError(4);
                    return;
                }
                currentPatient.setPatientSex("" + sexType);
                currentPatient.setBirthday(birthText);
            }
            // The phone number must be exactly 11 characters once the spaces added by the phone
            // field are removed. Anything else shows the phone prompt.
            if ((phoneText.length() == 11) && !"".equals(phoneText)) {
                needYibaoNumber = false;
                // A card number is required when the chosen type name equals any entry in
                // cardNoRequiredTypes.
                if (CollectionUtils.isNotEmpty(cardNoRequiredTypes)) {
                    for (int i = 0; i < cardNoRequiredTypes.size(); i++) {
                        if (cardNoRequiredTypes.get(i).equals(patientTypeName)) {
                            needYibaoNumber = true;
                        }
                    }
                }
                if (needYibaoNumber) {
                    String reg = "^[A-Za-z0-9]+$";
                    String yibao = yibaoNumberEdit.getText().toString();
                    // The number must be letters and digits only, non-empty and at most 20
                    // characters. A 21-character number fails.
                    if (!Pattern.compile(reg).matcher(yibao).matches() || StringUtils.isEmpty(yibao) || yibao.length() > 20) {
                        showInputError(10);
                        return;
                    }
                }
                if (!StringUtils.isEmpty(cardText)) {
                    currentPatient.certificate = cardText;
                }
                if (!StringUtils.isEmpty(healthCardId)) {
                    currentPatient.setCardId(healthCardId);
                }
                // The key of the insurance type whose text equals the label replaces patientType,
                // and the last match wins. An empty or unmatched label keeps the key set earlier,
                // such as "1" for self-pay.
                if (!StringUtils.isEmpty(addressText.getText().toString()) && yibaoTypes != null) {
                    for (int i = 0; i < yibaoTypes.size(); i++) {
                        if (yibaoTypes.get(i).getText().equals(addressText.getText().toString())) {
                            patientType = yibaoTypes.get(i).getKey();
                        }
                    }
                }

                currentPatient.certificateType = certificateType;
                currentPatient.setMobile(phoneText);
                currentPatient.setPatientName(nameText);
                currentPatient.setPatientType(patientType);
                currentPatient.setPatientTypeText(addressText.getText().toString());
                currentPatient.setPatientType(patientType);
                // A card is added only for a non-self-pay key with a number entered. Its organ is
                // the key parsed with Integer.parseInt, so the key must be numeric.
                List<HealthCard> healthCards = new ArrayList();
                String yibaoNumber = yibaoNumberEdit.getText().toString();
                if (!("1".equals(patientType)) && !StringUtils.isEmpty(yibaoNumber)) {
                    HealthCard healthCard = new HealthCard();
                    healthCard.setCardType("2");
                    if (currentPatient.getMpiId() != null) {
                        healthCard.setMpiId(currentPatient.getMpiId());
                    }
                    healthCard.setCardId(yibaoNumber);
                    healthCard.setCardOrgan(Integer.parseInt(patientType));
                    healthCards.add(healthCard);
                }
                // The list always replaces the patient's cards, even when it is empty.
                currentPatient.setHealthCards(healthCards);
                // The loading dialog stays up until one of the save callbacks dismisses it.
                LoadingDialog.show(getActivity());
                savePatientToServer(currentPatient);
            } else {
                showInputError(2);
                phoneEdit.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows the prompt for an error code: 1 name, 2 phone, 3 sex, 4 birthday, 10 insurance number.
     * Any other code shows nothing. Most confirm buttons move focus back to the offending field
     * and toggle the keyboard.
     */
    private void showInputError(int type) {
        switch (type) {
            case 1:
                CustomDialog.showMessage(
                        getActivity(),
                        "请输入正确的姓名",
                        getActivity().getResources().getString(AppResources.Strings.certificate_name_rule),
                        new ConfirmListener() {

                            @Override
                            public void confirminterface() {
                                nameEdit.requestFocus();
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                break;
            case 2:
                CustomDialog.showMessage(
                        getActivity(),
                        "",
                        "请输入正确的手机号",
                        new ConfirmListener() {

                            @Override
                            public void confirminterface() {
                                phoneEdit.requestFocus();
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                break;
            case 3:
                CustomDialog.showMessage(
                        getActivity(),
                        "",
                        "请选择性别",
                        new ConfirmListener() {

                            @Override
                            public void confirminterface() {

                            }
                        });
                break;
            // The birthday prompt offers to open the birth picker directly instead of focusing a
            // field.
            case 4: {
                final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setMessage("请选择出生日期");
                builder.setPositiveButton("去选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showBirthPicker();
                    }
                });
                builder.setNegativeButton(AppResources.Strings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            }
            case 10:
                CustomDialog.showMessage(
                        getActivity(),
                        "",
                        "医保卡号格式错误，请重新填写",
                        new ConfirmListener() {

                            @Override
                            public void confirminterface() {
                                yibaoNumberEdit.requestFocus();
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                break;
        }
    }

    /**
     * The rule text is picked by certificateType, and a code outside 1 to 6 shows an empty
     * description. Confirming refocuses the certificate field.
     */
    private void showCertificateError() {
        String descText = "";
        switch (certificateType) {
            case 1:
                descText = getActivity().getResources().getString(AppResources.Strings.certificate_idcard);
                break;
            case 2:
                descText = getActivity().getResources().getString(AppResources.Strings.certificate_passport);
                break;
            case 3:
                descText = getActivity().getResources().getString(AppResources.Strings.certificate_offcier_card);
                break;
            case 4:
                descText = getActivity().getResources().getString(AppResources.Strings.certificate_taiwan);
                break;
            case 5:
                descText = getActivity().getResources().getString(AppResources.Strings.certificate_home);
                break;
            case 6:
                descText = getActivity().getResources().getString(AppResources.Strings.certificate_hongkong);
                break;
        }
        CustomDialog.showMessage(
                getActivity(),
                "请输入正确的证件号码",
                descText,
                new ConfirmListener() {

                    @Override
                    public void confirminterface() {
                        cardEdit.requestFocus();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
    }


    /**
     * On success, the server's patient replaces currentPatient, is posted on EventBus, both
     * patient screens are finished, and the doctor relation is bound. On error, code 609 shows
     * the server's message and any other failure a generic one.
     */
    private void savePatientToServer(Patient patient) {
        HttpClient.getInstance()
                .create(TransferService.class)
                .addPatient(patient, AppSession.doctor.getDoctorId().intValue(), 88)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object value) {
                        handleSaved((Patient) value);
                    }

                    // Order matters here. currentPatient is replaced by the server's copy before
                    // it is posted and before bindPatientRelation reads its mpiId. The form is
                    // also flagged for reset.
                    public void handleSaved(@NonNull Patient patient) {
                        LoadingDialog.dismiss();
                        Analytics.onEvent(getActivity(), "NRD_Patient_save");
                        ToastUtil.show(getString(AppResources.Strings.ngr_appoint_add_success), Toast.LENGTH_SHORT);
                        currentPatient = patient;
                        resetRequested = true;
                        EventBus.getDefault().post(currentPatient);
                        ActivityNavigator.finishActivities(SelectPatientActivity.class, AddPatientActivity.class);
                        bindPatientRelation();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // An error with code 609 shows the server's message as is. Any other
                        // failure shows a generic save-failed toast.
                        if (e instanceof ExceptionHandle.ResponeThrowable && ((ExceptionHandle.ResponeThrowable) e).code == 609) {
                            ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.show("保存失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Links the saved patient to the doctor by mpiId. Both callbacks are empty, so the user sees
     * no result of this request.
     */
    private void bindPatientRelation() {
        if (currentPatient == null) {
            return;
        }
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
        relationPatient.mpiId = currentPatient.getMpiId();
        AddRelationPatient actionAdd = new AddRelationPatient(getActivity(), relationPatient);
        actionAdd.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {

            }
        });
        actionAdd.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

            }
        });
        actionAdd.send();
    }

    /**
     * Restores the defaults: self-pay, ID-card type, empty fields, no sex chosen, details hidden.
     * Clearing the card text also fires its watcher, which clears currentPatient and lastPatient.
     */
    private void resetForm() {
        if (resetRequested) {
            selfRadio.setChecked(true);
            addressText.setText("");
            patientTypeName = "";
            yibaoLayout.setVisibility(View.GONE);
            yibaoNumLayout.setVisibility(View.GONE);
            yibaoNumberEdit.setText("");
            phoneEdit.setText("");
            nameEdit.setText("");
            cardEdit.setText("");
            birthText.setText("");

            phoneEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setDelIconShow(true);
            nameEdit.setMaxLengthShow(true);
            cardEdit.setEnabled(true);
            cardEdit.setDelIconShow(true);
            sexGroup.clearCheck();
            sexType = 0;
            cardTypeText.setText("身份证");
            certificateType = 1;
            detailInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the insurance-type picker. The row preselected is the type with key "3301", or the
     * type whose text equals patientTypeName, with the last match winning. For example, with list
     * [A(key "3301"), B] and patientTypeName "B", row 1 is selected.
     */
    private void showAddressPicker(final List<YibaotypeModel> list) {
        if (list == null) {
            return;
        }
        addressNames = new ArrayList<>();
        addressNames.clear();
        for (int i = 0; i < list.size(); i++) {
            addressNames.add(list.get(i).getText());
            if (list.get(i) != null && list.get(i).getKey().equals("3301")) {
                selectedAddressIndex = i;
            }
        }
        if (!StringUtils.isEmpty(patientTypeName)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getText().equals(patientTypeName)) {
                    selectedAddressIndex = i;
                }
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dateView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.ngr_appoint_dialog_select_address, null);
        dialog.setView(dateView);
        datePicker = (DatePickerView) dateView.findViewById(AppResources.IdRes2.pv_select_address);

        datePicker.setRange(60, 30, true);
        datePicker.setData(addressNames);
        datePicker.setSelected(selectedAddressIndex);
        datePicker.setIsLoop(false);
        // patientTypeName is set to the preselected row before the user scrolls, so confirming
        // without scrolling picks that row.
        patientTypeName = list.get(selectedAddressIndex).getText();
        TextView cancelTv = (TextView) dateView.findViewById(AppResources.IdRes2.tv_cancel);
        TextView sureTv = (TextView) dateView.findViewById(AppResources.IdRes2.tv_sure);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();//获取对话框当前的参数值
        lp.height = dialog.getWindow().getAttributes().height;
        lp.width = dialog.getWindow().getAttributes().width;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(AppResources.Colors.transparent);
        dialog.show();

        // Cancel only fills a fixed default label when the label is empty. patientTypeName keeps
        // whatever was preselected or scrolled to.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(addressText.getText().toString())) {
                    addressText.setText("杭州医保");
                } else {
                    addressText.setText(addressText.getText().toString());
                }
                dialog.dismiss();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number row is hidden on confirm and shown again only when the confirmed
                // type needs a card number.
                yibaoNumLayout.setVisibility(View.GONE);
                yibaoNumberEdit.setText("");
                if (CollectionUtils.isNotEmpty(cardNoRequiredTypes)) {
                    for (int i = 0; i < cardNoRequiredTypes.size(); i++) {
                        if (cardNoRequiredTypes.get(i).equals(patientTypeName)) {
                            yibaoNumLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The label shows the name confirmed in the picker. submitPatient maps it back to
                // a key through yibaoTypes.
                addressText.setText(patientTypeName);
                dialog.dismiss();
            }
        });

        // Each scroll stop updates patientTypeName, which both confirm and the card-number check
        // read.
        datePicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                patientTypeName = text;
            }
        });
        // Runs on every dismissal, including back and outside touches. An empty label therefore
        // always ends up with the default text.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (StringUtils.isEmpty(addressText.getText().toString())) {
                    addressText.setText("杭州医保");
                } else {
                    addressText.setText(addressText.getText().toString());
                }
            }
        });
    }

    /**
     * Fetches the health-card type dictionary and splits it into yibaoTypes, the picker entries
     * without "自费" and "医保", and cardNoRequiredTypes, the texts that need a number. Items that are
     * left out of the picker can still mark a number as required. On failure a toast is shown and
     * both lists stay null.
     */
    private void loadHealthCardTypes() {
        RequestHelper.request((BaseRequest) new GetHealthCardTypeDict(), new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                GetHealthCardTypeDictResponse response = (GetHealthCardTypeDictResponse) object;
                yibaoTypes = new ArrayList<>();
                cardNoRequiredTypes = new ArrayList<>();
                for (int i = 0, len = response.items.size(); i < len; i++) {
                    YibaotypeModel item = response.items.get(i);
                    if (item != null && !item.getText().equals("自费") && !item.getText().equals("医保")) {
                        yibaoTypes.add(item);
                    }
                    if (item != null && item.getProperties() != null && item.getProperties().getInputCardNo().equals("true")) {
                        cardNoRequiredTypes.add(item.getText());
                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String message) {
                ToastUtil.show("获取数据失败", Toast.LENGTH_SHORT);
            }
        }, (String) null);
    }

    private void showCardTypePicker() {
        // Applies the chosen certificate type. The index is mapped to its code, the field is
        // cleared (which fires the card watcher), and the input mode, detail section and length
        // limit are set for that index.
        OptionsPickerView pvOptions = new OptionsPickerView<>(new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                cardTypeIndexSelected = options1;
                // certificate types are numbered from 1 in picker order, except that 回乡证 (5)
                // and 台胞证 (4) are listed the other way round
                certificateType = cardTypeIndexSelected == 3 ? 5 : cardTypeIndexSelected == 4 ? 4 : cardTypeIndexSelected + 1;
                cardTypeText.setText(certificateNames.get(options1));
                cardEdit.setText("");
                // Index 2 allows free text, matching the CJK-capable pattern used for type 3. The
                // other indexes go back to digits and uppercase letters.
                if (options1 == 2) {
                    cardEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    cardEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
                }
                // The ID card and the residence permit derive sex and birthday from the number, so
                // the manual detail section is hidden for them.
                if (options1 == 0 || options1 == 5) {
                    detailInfoLayout.setVisibility(View.GONE);
                } else {
                    detailInfoLayout.setVisibility(View.VISIBLE);
                }
                // Length limits by index: 0 and 2 allow 20, 5 allows 18, and the rest allow 15.
                // For example, index 3 gives 15.
                int size = options1 == 0 ? 20 : (options1 == 2 ? 20 : (options1 == 5 ? 18 : 15));
                cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size), new InputFilter.AllCaps()});
            }
        })
                .setTitleText("证件类型")
                .setTitleBgColor(getResources().getColor(AppResources.Colors.ngr_colorPrimary))
                .setCancelColor(getResources().getColor(AppResources.Colors.ngr_textColorPrimary))
                .setSubmitColor(getResources().getColor(AppResources.Colors.ngr_textColorPrimary))
                .setSubmitText("完成")
                .setSelectOptions(cardTypeIndexSelected));

        pvOptions.setPicker(certificateNames);
        pvOptions.show();
    }

    /**
     * Date-only picker from 1900-01-01 up to the current time, opening on birthDate. A picked date
     * updates both birthDate and the label.
     */
    private void showBirthPicker() {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthDate = formatDate(date);
                birthText.setText(birthDate);
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setDate(parseDate(birthDate)).setRangDate(parseDate("1900-01-01"), Calendar.getInstance()).build();
        pvTime.show();
    }

    private String formatDate(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(date);
    }

    /**
     * Parses yyyy-MM-dd text into a Calendar. A parse failure is only printed before setTime is
     * called.
     */
    public Calendar parseDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Exits at once when the card, name, phone and insurance number fields are all empty.
     * Otherwise a confirm dialog asks first, and only its second button finishes the activity. The
     * birthday and insurance labels are not checked.
     */
    private void confirmExit() {
        if (StringUtils.isEmpty(cardEdit.getText().toString())
                && StringUtils.isEmpty(nameEdit.getText().toString())
                && StringUtils.isEmpty(phoneEdit.getText().toString())
                && StringUtils.isEmpty(yibaoNumberEdit.getText().toString())) {
            finish();
        } else {
            CustomDialog.showConfirmDialog(getActivity(),
                    getString(AppResources.Strings.ngr_back_shouldback), "取消", "退出",
                    new ConfirmListener() {
                        @Override
                        public void confirminterface() {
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
