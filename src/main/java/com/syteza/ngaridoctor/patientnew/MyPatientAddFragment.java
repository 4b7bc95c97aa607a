/*
 * Hosts the doctor-side form for registering a patient. The doctor picks a certificate type, types
 * the number, name and phone, sets sex, birth date and payment or insurance type where needed, and
 * saves. A valid mainland ID number fills sex and birthday from the number and searches existing
 * records, so a match can be adopted into the form instead of creating a new one; its name and
 * phone are locked when it belongs to another login. submitForm validates in a fixed order and
 * posts a Patient; the saved patient goes to a tag page, whose reply returns as a LableTag event
 * that triggers the follow request and, on success, resets the form and reloads the horizontal
 * list of suggested patients. UI listeners, network callbacks and bus handlers all read and write
 * shared fields such as patient, patientType, addressValue, certificateType and needReset.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.DatePickerView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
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
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatient;
import com.syteza.ngaridoctor.action.FocusOnPatient;
import com.syteza.ngaridoctor.http.model.FindConcernPatientBean;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.AddRelationPatientNew;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientApi;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.FoundPatientDialog;
import com.syteza.ngaridoctor.patientnew.adapter.MyPatientAddPatientFirstAdapter;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.CardUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;
import de.greenrobot.event.EventBus;

import eh.entity.base.LableTag;
import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationDoctor;
import eh.entity.mpi.RelationPatient;

import io.reactivex.Observer;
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
 * 添加患者
 */
public class MyPatientAddFragment extends SysFragment {
    private RecyclerView recyclerView;
    private ArrayList<FindConcernPatientItem> concernItems;
    private TextView findMoreView;
    private MyPatientAddPatientFirstAdapter firstAdapter;

    private Patient currentPatient = null;
    private Button saveButton;
    private LinearLayout maybeKnowLayout;
    /**
     * The patient being edited or saved. It is set from a search match, replaced by the server's
     * copy after saving, and cleared whenever the card text changes; null means submitForm builds
     * a new record.
     */
    private Patient patient;
    public HintViewFramelayout hintView;
    /**
     * Payment-type key sent with the patient. "1" is the starting value, and submitForm attaches
     * an insurance card only when the key differs from "1". A matched patient or the selected
     * insurance entry overwrites it.
     */
    private String patientType = "1";
    /**
     * Health card id copied from a matched patient; it stays empty for new entries, so submitForm
     * skips setCardId.
     */
    private String cardId = "";
    private RadioGroup patientTypeGroup;
    private DatePickerView addressPicker;
    /**
     * Selected row of the insurance wheel. It is kept between openings when neither the default
     * key nor the current addressValue is found.
     */
    private int addressIndex;
    private TextView addressText;
    /**
     * Insurance types from the dictionary. It stays null until loadHealthCardTypes succeeds, which
     * keeps the picker closed and skips the key lookup in submitForm.
     */
    private List<YibaotypeModel> yibaoTypes;
    /**
     * Display texts of the insurance types whose properties ask for a card number; compared with
     * addressValue to show and require the card-number row.
     */
    private List<String> cardNoTypes;
    private LinearLayout yibaoLayout;
    private LinearLayout yibaoNumLayout;
    /**
     * Starts at 0 and becomes 1 once fillFoundPatient applies a patient's payment text. After
     * that, tapping the insurance radio no longer opens the picker by itself.
     */
    private int patientTypeFlag = 0;
    private SysEditText cardEdit;
    private SysEditText nameEdit;
    private ZpPhoneEditText phoneEdit;
    private SysEditText yibaoNumberEdit;
    private TextView cardTypeText;
    private TextView birthText;
    /**
     * Sex label and birthday parsed from an ID number by the card watcher; submitForm uses them
     * for certificate types 1 and 6 instead of the manual sex and birth fields.
     */
    private String sexText = "";
    private String birthdayValue = "";
    private String addressValue = "";
    /**
     * Last chosen birth date in yyyy-MM-dd form, used as the date the picker opens on.
     */
    private String birthDateText = "2000-06-15";
    private RadioButton selfRadio;
    private RadioButton hospitalRadio;
    private boolean cardNoMatched = false;
    /**
     * Tags received from the tag page and waiting to be sent. The over-limit, success and failure
     * paths of saveTags clear it, so tags do not pile up across saves.
     */
    private ArrayList<String> pendingTags = new ArrayList<>();
    /**
     * Gate for resetForm: the form is only cleared while this is true, and callers set it before
     * asking for a reset.
     */
    private boolean needReset = false;
    private LinearLayout detailInfoLayout;
    private LinearLayout followUpLayout;
    private LinearLayout recycleLayout;
    private ImageView arrowIcon;
    private RelativeLayout arrowLayout;
    private boolean listExpanded;
    private boolean hospitalSelected = false;
    private int pageState = 0;//0选择状态 1填写状态
    private LinearLayout birthLayout;
    private RadioGroup sexGroup;
    /**
     * 0 means no sex chosen. The sex radio group sets 1 for male and 2 for female, and submitForm
     * sends the number as a string.
     */
    private int sexCode;
    /**
     * Picker row last chosen for the certificate type, so the picker reopens on it.
     */
    private int certificatePickerIndex = 0;
    /**
     * Display names in picker order. The order must match the index-to-type mapping in
     * showCertificateTypePicker.
     */
    private ArrayList<String> certificateNames = new ArrayList<>();
    /**
     * Certificate type code sent as patient.certificateType: 1 ID card, 2 passport, 3 officer
     * card, 4 Taiwan permit, 5 home-return permit, 6 residence permit for Hong Kong, Macao and
     * Taiwan residents, as labelled in the switch statements.
     */
    private int certificateType;
    /**
     * Flag from the relation response, stored by addRelationPatient.
     */
    private int relationFlag;

    /**
     * Views must be bound before the two loads start, because loadConcernPatients shows hintView
     * and its results feed an adapter built on views and the footer from initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.ngr_patient_activity_addpatient_new, container, false);
        initViews(localView);
        loadConcernPatients();
        loadHealthCardTypes();
        return localView;
    }

    @Override
    protected void init(Object param) {

    }

    /**
     * Registers the onEventMainThread handlers below. It is paired with the unregister in
     * onDetach, so a detached fragment receives no bus events.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onEvent(getActivity(), "NRD_Patient_AddPatientPV");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 标签页返回回调
     *
     * @param labelTag
     */
    public void onEventMainThread(LableTag labelTag) {
        // activityTag 1 is the tag page returning the labels chosen for the patient just saved.
        // They are appended to pendingTags, and that same list is passed on, so saveTags clearing
        // pendingTags also empties its own argument.
        if (labelTag.activityTag == 1) {
            pendingTags.addAll(labelTag.lableList);
            saveTags(pendingTags);
        } else {
            // Any other tag event carrying a patient opens the tag page for it. needReset is
            // turned off afterwards so the later tag save does not wipe what is typed in the form.
            if (labelTag.patient != null) {
                openTagPage(labelTag.patient);
                needReset = false;
            }
        }
    }

    /**
     * 处理清除表单与刷新列表的消息
     *
     * @param str
     */
    public void onEventMainThread(String str) {
        // Clearing applies only while the form is in its fill-in state, which is pageState 1, set
        // at the end of initViews. needReset must be set first or resetForm does nothing.
        if(str.equals("clearaddpatientinfo")&&pageState==1){
            needReset = true;
            resetForm();
        }
        if(str.equals("refreshRecycle")){
            loadConcernPatients();
        }
    }

    /**
     * A patient posted on the bus opens in its details page, going through the unsaved-input check
     * first.
     */
    public void onEventMainThread(Patient patient) {
        if (patient != null) {
            handlePatientSelected(patient, 0);
        }
    }


    /**
     * Fetches suggested patients and merges the concern list ahead of the business list. The list
     * object is replaced on each call, and showConcernList hands the new one to the adapter. The
     * request is dropped when the fragment is destroyed.
     */
    private void loadConcernPatients() {
        //页面重新初始化
        concernItems = new ArrayList<FindConcernPatientItem>();
        concernItems.clear();
        //加载中
        hintView.setVisibility(View.VISIBLE);
        hintView.showLoading();
        HttpClient.getInstance().create(PatientHttpApi.class)
                .findPossibleKnowPatient(AppSession.doctor.doctorId, 2, 0, 5)
                .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new Observer<FindConcernPatientBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull FindConcernPatientBean o) {
                        // The loading indicator is hidden on success and on error alike; on error
                        // the previous list stays on screen.
                        hintView.hideLoading();
                        hintView.setVisibility(View.GONE);
                        ArrayList<FindConcernPatientItem> concernList = o.concernList;
                        ArrayList<FindConcernPatientItem> businessList = o.businessList;
                        ArrayList<FindConcernPatientItem> arrayList = new ArrayList<FindConcernPatientItem>();
                        concernList.size();
                        businessList.size();
                        if (concernList.size() > 0) {
                            arrayList.addAll(concernList);
                        }
                        if (businessList.size() > 0) {
                            arrayList.addAll(businessList);
                        }
                        concernItems.addAll(arrayList);
                        showConcernList(concernItems);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hintView.hideLoading();
                        hintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Hides the section when the merged list is empty. The adapter is built once, with the
     * find-more footer added before it is attached; later calls only swap its data and refresh.
     */
    private void showConcernList(ArrayList<FindConcernPatientItem> concernItems) {
        if (CollectionUtils.isNotEmpty(concernItems)) {
            maybeKnowLayout.setVisibility(View.VISIBLE);
            if (firstAdapter != null) {
                firstAdapter.setDataList(concernItems);
                firstAdapter.notifyDataSetChanged();
            } else {
                firstAdapter = new MyPatientAddPatientFirstAdapter(this.getActivity(), concernItems, R.layout.ngr_patient_item_addpatient_first);
                firstAdapter.addFooter(footerView);
                recyclerView.setAdapter(firstAdapter);
                firstAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindConcernPatientItem>() {
                    @Override
                    public void onItemClick(View view, int position, FindConcernPatientItem data) {
                        //点击暂无操作
                    }
                });
            }
        } else {
            maybeKnowLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Binds views and wires listeners. The card field accepts only digits and capital letters, up
     * to 20 characters with input upper-cased, which suits the ID card type set as the default
     * just above.
     */
    private void initViews(View rootView) {
        certificateType = 1;
        sexCode = 0;
        listExpanded = true;
        footerView = View.inflate(getActivity(), R.layout.ngr_patient_item_addpatient_footview, null);
        findMoreView = (TextView) footerView.findViewById(R.id.tv_findmore);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_myfollowup_modle);
        maybeKnowLayout = (LinearLayout) rootView.findViewById(R.id.ll_maybe_know);
        birthLayout = (LinearLayout) rootView.findViewById(R.id.ll_birth);
        hintView = (HintViewFramelayout) rootView.findViewById(R.id.idhintview);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        patientTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_group);
        sexGroup = (RadioGroup) rootView.findViewById(R.id.rg_group_sex);
        yibaoCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_yibaoka);
        yibaoLayout = (LinearLayout) rootView.findViewById(R.id.ll_yibao);
        detailInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_info);
        recycleLayout = (LinearLayout) rootView.findViewById(R.id.ll_recycleview);
        yibaoNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_yibaonum);
        arrowLayout = (RelativeLayout) rootView.findViewById(R.id.rl_arrow);
        followUpLayout = (LinearLayout) rootView.findViewById(R.id.mAddFollowUpView);
        cardEdit = (SysEditText) rootView.findViewById(R.id.et_card);
        cardEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new InputFilter.AllCaps()});
        nameEdit = (SysEditText) rootView.findViewById(R.id.et_name);
        phoneEdit = (ZpPhoneEditText) rootView.findViewById(R.id.et_phone);
        selfRadio = (RadioButton) rootView.findViewById(R.id.rb_self);
        hospitalRadio = (RadioButton) rootView.findViewById(R.id.rb_hospital);
        yibaoNumberEdit = (SysEditText) rootView.findViewById(R.id.tv_yibao_number);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        arrowIcon = (ImageView) rootView.findViewById(R.id.iv_arrow);
        cardTypeText = (TextView) rootView.findViewById(R.id.card_type);
        birthText = (TextView) rootView.findViewById(R.id.tv_birth);
        // Suggested patients scroll horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if(i==R.id.rb_man){
                    sexCode = 1;
                }else if(i ==R.id.rb_woman){
                    sexCode = 2;
                }
            }
        });
        // Choosing self-pay drops any insurance selection, its text and its card number.
        // submitForm then finds no insurance entry to look up, and patientType keeps its current
        // key.
        selfRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hospitalSelected = false;
                selfRadio.setChecked(true);
                addressText.setText("");
                addressValue = "";
                yibaoLayout.setVisibility(View.GONE);
                yibaoNumLayout.setVisibility(View.GONE);
                yibaoNumberEdit.setText("");
            }
        });
        // Choosing insurance shows the type row. It opens the picker straight away unless a
        // matched patient already set the type (patientTypeFlag 1).
        hospitalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hospitalSelected = true;
                hospitalRadio.setChecked(true);
                yibaoLayout.setVisibility(View.VISIBLE);
                if (patientTypeFlag == 0) {
                    showYibaoTypePicker(yibaoTypes);
                }
            }
        });
        // Find more opens the suggested-patient list page, with the same unsaved-input check as
        // opening a patient.
        findMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                handlePatientSelected(null,1);
            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYibaoTypePicker(yibaoTypes);
            }
        });
        // Toggles the suggestion list and flips the arrow; listExpanded starts true earlier in
        // this method.
        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listExpanded) {
                    recycleLayout.setVisibility(View.GONE);
                    arrowIcon.setBackgroundResource(R.drawable.ngr_patient_down_new);
                } else {
                    recycleLayout.setVisibility(View.VISIBLE);
                    arrowIcon.setBackgroundResource(R.drawable.ngr_patient_up_new);
                }
                listExpanded = !listExpanded;
            }
        });

        selfRadio.setChecked(true);
        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    hideKeyboard(cardEdit);
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    hideKeyboard(phoneEdit);
                }
            }
        });

        // Any edit drops the adopted patient, so the next save builds a new record unless a fresh
        // search matches again.
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Read before the reformatting below, with spaces stripped; the checks use this
                // bare number.
                final String cardNo=cardEdit.getText().toString().replaceAll(" ", "");
                currentPatient = null;
                patient = null;
                switch (certificateType){
                    case 1: // 身份证
                        // The watcher is detached while the formatted text is written back;
                        // otherwise setText would call this method again and again.
                        cardEdit.removeTextChangedListener(this);
                        String formattedText = AppUtils.formatIdCard(cs.toString());
                        cardEdit.setText(formattedText);
                        cardEdit.setSelection(formattedText.length());
                        cardEdit.addTextChangedListener(this);
                        // Only complete 15- or 18-character numbers are checked; shorter input is
                        // just reformatted.
                        if(cardNo.length()==18||cardNo.length()==15){
                            if(cardNo.length()==18){
                                // A lowercase x is swapped for X and the method returns. The
                                // setText fires the watcher again, and that second call checks the
                                // corrected number.
                                if(cardNo.contains("x")){
                                    String cardnoText=cardNo.replace("x","X");
                                    cardEdit.setText(cardnoText);
                                    return;
                                }

                            }
                            // checkIdCard returns an empty string for a valid number. Anything
                            // else stops here without a message, and submitForm rejects the number
                            // later.
                            String result = CardUtils.checkIdCard(cardNo);
                            if(!result.equals("")){
                                if(!result.equals("") && cardNo.length()==15){
                                    return;
                                }
                                return;
                            }
                            // Sex and birthday come from the number itself; then records with the
                            // same number are looked up.
                            CardUtils.CardInfo cardInfo=CardUtils.parseIdCard(cardNo);
                            if(cardInfo==null){
                                return;
                            }
                            sexText=cardInfo.getSex();
                            birthdayValue=cardInfo.getBirthday();
                            searchPatient(cardNo);
                        }
                        break;
                    // These types take free input here and are checked only on save.
                    case 2: //护照
                        break;
                    case 3: //军官证
                        break;
                    case 4: //台胞证
                        break;
                    case 5: //回乡证
                        break;
                    case 6: //港澳台居民居住证
                        // Residence permits use the same 18-character checks and parsing as ID
                        // cards, but no record search is started.
                        if(cardNo.length()==18){
                            if(cardNo.contains("x")){
                                String cardnoText=cardNo.replace("x","X");
                                cardEdit.setText(cardnoText);
                                return;
                            }
                            String result = CardUtils.checkIdCard(cardNo);
                            if(!result.equals("")){
                                return;
                            }
                            CardUtils.CardInfo cardInfo=CardUtils.parseIdCard(cardNo);
                            if(cardInfo==null){
                                return;
                            }
                            sexText=cardInfo.getSex();
                            birthdayValue=cardInfo.getBirthday();
                        }
                        break;
                }
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // The delete icon shows on focus only when the name may be edited: either no patient has
        // been adopted, or the adopted one is owned by this doctor's login.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isSelfPatient(patient)){
                    nameEdit.setDelIconShow(true);
                }
                if(!hasFocus){
                    hideKeyboard(nameEdit);
                    nameEdit.setDelIconShow(false);
                }
                nameEdit.refreshDelIcon();
            }
        });

        rootView.findViewById(R.id.ll_card_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCertificateTypePicker();
            }
        });
        birthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthDatePicker();
            }
        });


        // Marks the form as being filled in, which lets the clearaddpatientinfo event reset it.
        pageState = 1;
        cardEdit.setMaxLengthShow(false);
        nameEdit.setMaxLengthShow(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // This order fixes the picker index of each type; see the mapping in
        // showCertificateTypePicker.
        certificateNames.add("身份证");
        certificateNames.add("护照");
        certificateNames.add("军官证");
        certificateNames.add("回乡证");
        certificateNames.add("台胞证");
        certificateNames.add("港澳台居民居住证");
    }

    String searchKeyword;
    ArrayList<DoctorFoundPatient> foundPatients;
    ResponseObserver<?> searchSubscriber;
    /**
     * Looks up existing records by ID number. A search still in flight is disposed first, so only
     * the latest number's answer reaches the form. searchSubscriber is set in onSubscribe and
     * cleared when a result or error arrives.
     */
    private void searchPatient(String keyword) {
        if (keyword.equals("")){
            return;
        }
        searchKeyword = keyword;
        if (searchSubscriber!=null){
            Disposable disposable = searchSubscriber.disposable;
            if (!disposable.isDisposed()){
                disposable.dispose();
            }
        }
        HttpClient.getInstance().create(PatientApi.class)
                .searchPatient(keyword, AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<ArrayList<DoctorFoundPatient>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        searchSubscriber = this;
                    }

                    @Override
                    public void onNext(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> arrayListResponseWraper) {
                        foundPatients = arrayListResponseWraper.body;
                        searchSubscriber = null;
                        foundPatientDialog = null;
                        // No match: name, phone and card fields are enabled for a new record.
                        if(!CollectionUtils.isNotEmpty(foundPatients)){
                            phoneEdit.setEnabled(true);
                            nameEdit.setEnabled(true);
                            nameEdit.setDelIconShow(true);
                            nameEdit.setMaxLengthShow(true);
                            cardEdit.setEnabled(true);
                            cardEdit.setDelIconShow(true);
                        } else {
                            // A single match owned by this doctor's login is adopted directly. A
                            // match owned elsewhere, or several matches, go through the chooser
                            // dialog.
                            if (foundPatients.size() == 1){
                                if (isSelfPatient(foundPatients.get(0).patient)){
                                    fillFoundPatient(foundPatients.get(0));
                                } else {
                                    showFoundPatientDialog();
                                }
                            } else {
                                showFoundPatientDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the form is left as it is.
                        searchSubscriber = null;
                        foundPatients = null;
                        foundPatientDialog = null;
                    }
                });
    }

    FoundPatientDialog foundPatientDialog;
    /**
     * Offers the found records. Creating new re-enables the fields and drops any adopted patient;
     * choosing one adopts it through fillFoundPatient.
     */
    private void showFoundPatientDialog() {
        foundPatientDialog = new FoundPatientDialog(getActivity());
        foundPatientDialog.setOnChooseListener(new FoundPatientDialog.OnChooseListener() {
            @Override
            public void onCreateNew() {
                phoneEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                nameEdit.setMaxLengthShow(true);
                cardEdit.setEnabled(true);
                cardEdit.setDelIconShow(true);
                patient = null;
            }

            @Override
            public void onChoose(DoctorFoundPatient patient) {
                fillFoundPatient(patient);
            }
        });
        foundPatientDialog.showPatients(foundPatients);
    }

    /**
     * Copies a found record into the form and locks the card field, since the number is what
     * matched. Name and phone are greyed and locked when the record belongs to another login, and
     * stay editable otherwise.
     */
    private void fillFoundPatient(DoctorFoundPatient foundPatient) {
        hideKeyboard(cardEdit);
        patient = foundPatient.patient;
        if (!isSelfPatient(patient)){
            phoneEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            nameEdit.setMaxLengthShow(false);
            nameEdit.setDelIconShow(false);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        } else {
            phoneEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setMaxLengthShow(true);
            nameEdit.setDelIconShow(true);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
        }
        // cardId is reset first so a previous match's card is not carried over. The card row shows
        // only when the record has a health card id.
        cardId = "";
        if(patient.getHealthCard()!=null&&!StringUtils.isEmpty(patient.getHealthCard().getCardId())){
            yibaoNumLayout.setVisibility(View.VISIBLE);
            cardId = patient.getHealthCard().getCardId();
            yibaoNumberEdit.setText(cardId);
        }else{
            yibaoNumLayout.setVisibility(View.GONE);
            yibaoNumberEdit.setText("");
        }
        patientType = patient.getPatientType();
        if(patient.getMobile()!=null){
            phoneEdit.setText(patient.getMobile());
        }
        if(patient.getPatientName()!=null){
            nameEdit.setText(patient.getPatientName());
        }
        // A payment text of self-pay selects the self-pay radio and clears the insurance fields.
        // Any other text selects insurance and shows the text without opening the picker.
        if(patient.patientTypeText!=null){
            patientTypeFlag = 1;
            if(patient.patientTypeText.equals("自费")){
                selfRadio.setChecked(true);
                addressText.setText("");
                addressValue = "";
                yibaoLayout.setVisibility(View.GONE);
                yibaoNumLayout.setVisibility(View.GONE);
                yibaoNumberEdit.setText("");
            }else{
                hospitalRadio.setChecked(true);
                addressText.setText(patient.patientTypeText);
            }
        }
        cardEdit.setEnabled(false);
        cardEdit.setDelIconShow(false);
    }

    /**
     * Null counts as self, meaning a new record the doctor may edit freely. A record with no login
     * id counts as someone else's.
     */
    private boolean isSelfPatient(Patient patient) {
        return patient == null || (patient.getLoginId()!=null ? patient.getLoginId().equals(AppSession.doctor.loginId) : false);
    }

    Pattern namePattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020\\\u00b7\\\u2022]+$");//允许字母、汉字、空格及中间点
    /**
     * Letters and digits only, used for passports, Taiwan permits and home-return permits.
     */
    Pattern alphanumPattern = Pattern.compile("^[a-zA-Z0-9]+$");
    /**
     * Letters, digits and Chinese characters, used for officer cards.
     */
    Pattern idCardPattern = Pattern.compile("^[a-zA-Z0-9\\u4E00-\\u9FA5]+$");
    View footerView;
    private LinearLayout yibaoCardLayout;
    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    public void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Validates in a fixed order: certificate, name, sex and birth date, mobile, then insurance
     * card number. It stops at the first failure and shows that error's dialog. Only when all
     * checks pass is the Patient filled in and posted, with the loading dialog shown.
     */
    private void submitForm() {
        final String cardNo=cardEdit.getText().toString().replaceAll(" ", "");;
        final String name=nameEdit.getText().toString();
        final String mobile=phoneEdit.getText().toString().replaceAll(" ", "");
        final String patientBirth=birthText.getText().toString();
        final String address=addressText.getText().toString();
        String sex="";
        Matcher nameMatcher = namePattern.matcher(name);//判断是否为姓名

        // Certificate types other than ID card and residence permit must be non-empty and meet
        // per-type format rules.
        if(certificateType!=1 && certificateType!=6 ){
            if("".equals(cardNo)){
                showCertificateError();
                return;
            }
            switch (certificateType){
                case 2://护照
                case 4://台胞证
                case 5://回乡证
                    // For example, a 9-character alphanumeric passport number passes, while 4 or
                    // 16 characters fail.
                    Matcher matcher = alphanumPattern.matcher(cardNo);
                    if(!matcher.matches()){
                        showCertificateError();
                        return;
                    }
                    if(cardNo.length()>=5 && cardNo.length()<=15){

                    }else{
                        showCertificateError();
                        return;
                    }
                    break;
                case 3://军官证
                    // Officer cards may hold Chinese characters, so only the allowed characters
                    // and a 20-character upper bound are checked.
                    Matcher idcardmatcher = idCardPattern.matcher(cardNo);
                    if(!idcardmatcher.matches()){
                        showCertificateError();
                        return;
                    }
                    if(cardNo.length()<=20){

                    }else{
                        showCertificateError();
                        return;
                    }
                    break;
                case 6://港澳台居民居住证
                    Matcher alphanummatcher = alphanumPattern.matcher(cardNo);
                    if(!alphanummatcher.matches()){
                        showCertificateError();
                        return;
                    }
                    if(cardNo.length()>=18){

                    }else{
                        showCertificateError();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }else{
            // ID cards and residence permits both go through checkIdCard, which returns an empty
            // string only for a valid number.
            if(!CardUtils.checkIdCard(cardNo).equals("") || "".equals(cardNo)){
                showCertificateError();
                return ;
            }
        }
        // Middle dots may join parts of a name but may not lead, trail or repeat. Spaces are
        // refused by the next check even though the pattern itself allows them.
        if(!nameMatcher.matches() || "".equals(name) || name.startsWith("·") || name.endsWith("·") || name.contains("··") ) {
            showFormError(1);
            return ;
        }
        if(name.contains(" ")){
            showFormError(1);
            return;
        }
        // An adopted record is updated in place; otherwise a new Patient is built.
        if(patient==null){
            patient = new Patient();
        }
        // For ID numbers, sex and birthday come from the parsed number: the male label gives "1"
        // and anything else gives "2". Other types need the manual sex choice and birth date.
        if(certificateType==1 || certificateType==6){
            String birthday = birthdayValue;
            if(sexText.equals(getString(R.string.ngr_patient_sex_male))){
                sex = "1";
            }else{
                sex = "2";
            }
            patient.setPatientSex(sex);
            patient.setBirthday(birthday);
        }else{
            if(sexCode ==0){
                showFormError(3);
                return;
            }
            if(StringUtils.isEmpty(patientBirth)){
                showFormError(4);
                return;
            }
            patient.setPatientSex(sexCode + "");
            patient.setBirthday(patientBirth);
        }
        // Mobile must be exactly 11 characters once spaces are removed; for example, a
        // 13-character entry with two spaces passes.
        if(mobile.length()!=11 || "".equals(mobile)){
            showFormError(2);
            return ;
        }
        // The insurance card number is required only when the chosen type asks for one. It must
        // then be 1 to 20 letters or digits, so 21 characters or a hyphen fail.
        cardNoMatched = false;
        if(CollectionUtils.isNotEmpty(cardNoTypes)){
            for (int i = 0; i < cardNoTypes.size(); i++) {
                if(cardNoTypes.get(i).equals(addressValue)){
                    cardNoMatched = true;
                }
            }
        }
        if(cardNoMatched){
            String regex = "^[A-Za-z0-9]+$";
            String cardNumber = yibaoNumberEdit.getText().toString();
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(cardNumber);
            if(!matcher.matches() || StringUtils.isEmpty(cardNumber) || cardNumber.length()>20 ){
                showFormError(10);
                return ;
            }
        }
        if(!StringUtils.isEmpty(cardNo)){
            patient.certificate = cardNo;
        }
        if(!StringUtils.isEmpty(cardId)){
            patient.setCardId(cardId);
        }
        // patientType takes the key of the insurance entry whose text matches the shown type.
        // Without a match the earlier key stays: "1" for a fresh form, or the adopted record's own
        // type.
        if(!StringUtils.isEmpty(addressText.getText().toString()) && yibaoTypes!=null){
            for (int i = 0; i < yibaoTypes.size(); i++) {
                if(yibaoTypes.get(i).getText().equals(addressText.getText().toString())){
                    patientType = yibaoTypes.get(i).getKey();
                }
            }
        }
        patient.certificateType = certificateType;
        patient.setMobile(mobile);
        patient.setPatientName(name);
        patient.setPatientType(patientType);
        patient.setPatientTypeText(addressText.getText().toString());
        patient.setPatientType(patientType);
        // A health card is attached only for non-self-pay types with a number entered. Its organ
        // is the type key, which must be numeric for parseInt. Otherwise an empty list is still
        // set.
        List<HealthCard> cardList = new ArrayList<>();
        String cardNumber = yibaoNumberEdit.getText().toString();
        if(!"1".equals(patientType)){
            if(!StringUtils.isEmpty(cardNumber)){
                HealthCard card = new HealthCard();
                card.setCardType("2");
                if(patient.getMpiId()!=null){
                    card.setMpiId(patient.getMpiId());
                }
                card.setCardId(cardNumber);
                int key = Integer.parseInt(patientType);
                card.setCardOrgan(key);
                cardList.add(card);
            }
        }
        patient.setHealthCards(cardList);
        // The loading dialog is dismissed in both savePatient callbacks.
        LoadingDialog.show(getActivity());
        savePatient(patient);
    }

    /**
     * Error codes: 1 name, 2 mobile, 3 sex, 4 birth date, 10 insurance card number. On confirm,
     * codes 1, 2 and 10 refocus their field and toggle the keyboard, code 4 offers to open the
     * date picker, and any other code shows nothing.
     */
    private void showFormError(int errorType) {
        switch(errorType){
            case 1:
                CustomDialog.showConfirmDialog(getActivity(), "请输入正确的姓名", getActivity().getResources().getString(R.string.certificate_name_rule), new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        nameEdit.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                break;
            case 2:
                CustomDialog.showConfirmDialog(getActivity(), "", "请输入正确的手机号", new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        phoneEdit.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                break;
            case 3:
                CustomDialog.showConfirmDialog(getActivity(), "", "请选择性别", new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                    }
                });
                break;
            case 4:
                CustomDialog.AlertDialogBuilder alertBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                alertBuilder.setMessage("请选择出生日期");
                alertBuilder.setPositiveButton("去选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showBirthDatePicker();
                    }
                });
                alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.create().show();
                break;
            case 10:
                CustomDialog.showConfirmDialog(getActivity(),"",getString(R.string.ngr_patient_resetcard), new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        yibaoNumberEdit.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                break;
        }
    }

    /**
     * Shows the rule text for the current certificate type; a type outside 1 to 6 gets an empty
     * message. Confirming refocuses the card field.
     */
    private void showCertificateError() {
        String cardlable="";
        switch (certificateType){
            case 1://身份证
                cardlable = getActivity().getResources().getString(R.string.certificate_idcard);
                break;
            case 2://护照
                cardlable = getActivity().getResources().getString(R.string.certificate_passport);
                break;
            case 3://军官证
                cardlable = getActivity().getResources().getString(R.string.certificate_offcier_card);
                break;
            case 4://台胞证
                cardlable = getActivity().getResources().getString(R.string.certificate_taiwan);
                break;
            case 5://回乡证
                cardlable = getActivity().getResources().getString(R.string.certificate_home);
                break;
            case 6://港澳台居民居住证
                cardlable = getActivity().getResources().getString(R.string.certificate_hongkong);
                break;
            default:
                break;
        }
        CustomDialog.showConfirmDialog(getActivity(), getActivity().getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightidcard),cardlable, new ConfirmListener() {
            @Override
            public void confirminterface() {
                cardEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Posts the patient. On success the server's copy replaces the field, needReset is armed and
     * the tag page opens; its reply comes back as a LableTag event, which leads to saveTags. On
     * error, only code 609 is shown to the user.
     */
    private void savePatient(final Patient paramPatient) {
        HttpClient.getInstance().create(PatientApi.class)
                .addPatient(paramPatient, AppSession.doctor.getDoctorId(), 88)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<Patient>() {
                    @Override
                    public void onNext(@NonNull Patient patient) {
                        LoadingDialog.dismiss();
                        Analytics.onEvent(getActivity(), "NRD_Patient_save");
                        MyPatientAddFragment.this.patient = patient;
                        needReset = true;
                        openTagPage(MyPatientAddFragment.this.patient);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if(e instanceof ExceptionHandle.ResponeThrowable){
                            if(((ExceptionHandle.ResponeThrowable)e).code==609){
                                ToastUtil.show(e.getMessage(),Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    /**
     * Stores the patient the tag page works for, since saveTags later reads this field.
     */
    public void openTagPage(Patient patient) {
        this.patient = patient;
        PatientMyTagActivity.start(getActivity(), false, 1);
    }

    /**
     * Sends the tags for the saved patient. More than 10 tags are refused and dropped, and without
     * a patient nothing is sent and the tags stay pending. The relation request goes first, then
     * either a plain add when there are no tags or a focus request carrying them. Each success
     * path shows a toast, reloads suggestions and resets the form.
     */
    private void saveTags(ArrayList<String> lableList) {
        if(lableList!=null && lableList.size()>10){
            ToastUtil.show(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
            pendingTags.clear();
            return;
        }
        if (patient == null) {
            return;
        }
        addRelationPatient(patient);
        // Empty tag list: only the relation is added.
        if (lableList.size() == 0) {
            RelationPatient relationPatient = new RelationPatient();
            relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
            relationPatient.mpiId = patient.getMpiId();
            AddRelationPatient addRelationPatient = new AddRelationPatient(getActivity(), relationPatient);
            addRelationPatient.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int i, String s) {
                    pendingTags.clear();
                }
            });
            addRelationPatient.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    // Skips the UI work when the activity is gone by the time the reply arrives.
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                    ToastUtil.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    pendingTags.clear();
                    loadConcernPatients();
                    resetForm();
                }
            });
            addRelationPatient.send();
        } else {
            // A loading dialog covers the focus request and is dismissed on both of its outcomes.
            LoadingDialog.show(getActivity());
            RelationDoctor focusOnPatientRequest = new RelationDoctor();
            focusOnPatientRequest.setDoctorId(Integer.parseInt(AppSession.doctorId));
            focusOnPatientRequest.setMpiId(patient.getMpiId());
            FocusOnPatient focusOnPatient = new FocusOnPatient(getActivity(), focusOnPatientRequest, lableList);
            focusOnPatient.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int i, String s) {
                    ToastUtil.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                    LoadingDialog.dismiss();
                    pendingTags.clear();
                }
            });
            focusOnPatient.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                    LoadingDialog.dismiss();
                    Analytics.onEvent(getActivity(), "NRD_Label_care");
                    // Success is judged by the raw response text containing "code":200. Any other
                    // body clears the tags without the toast, reload or reset.
                    if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                        ToastUtil.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                        loadConcernPatients();
                        resetForm();
                    }
                    pendingTags.clear();
                }
            });
            focusOnPatient.send();
        }
    }

    /**
     * Restores the defaults: self-pay, empty fields, no sex, ID card type and patientType "1",
     * with the sex and birth section hidden as for ID cards. Clearing the card text runs its
     * watcher, which also drops the adopted patient. needReset is not cleared here, so each caller
     * decides.
     */
    private void resetForm() {
        if (needReset) {
            selfRadio.setChecked(true);
            addressText.setText("");
            addressValue = "";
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
            sexCode = 0;
            cardTypeText.setText("身份证");
            certificateType = 1;
            patientType = "1";
            detailInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the doctor–patient relation by mpiId and stores the returned flag; failures are
     * ignored.
     */
    private void addRelationPatient(Patient patient) {
        AddRelationPatientNew addRelationPatientNew = new AddRelationPatientNew();
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
        relationPatient.mpiId = patient.getMpiId();
        addRelationPatientNew.rp = relationPatient;
        RequestHelper.request(addRelationPatientNew, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                AddRelationPatientResponse response = (AddRelationPatientResponse) serializable;
                relationFlag = response.flag;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    List<String> addressItems;
    /**
     * Opens the insurance type wheel, doing nothing until the dictionary has loaded. The
     * card-number row is hidden and cleared each time and reappears only if the confirmed type
     * asks for a number.
     */
    private void showYibaoTypePicker(List<YibaotypeModel> yibaoTypes) {
        if(yibaoTypes==null){
            return;
        }
        yibaoNumLayout.setVisibility(View.GONE);
        yibaoNumberEdit.setText("");
        addressItems = new ArrayList<String>();
        addressItems.clear();
        // The entry keyed "3301" becomes the default selection; the loop below overrides it with
        // the type currently chosen.
        for (int i = 0; i < yibaoTypes.size(); i++) {
            addressItems.add(yibaoTypes.get(i).getText());
            if(yibaoTypes.get(i)!=null){
                if(yibaoTypes.get(i).getKey().equals("3301")){
                    addressIndex =  i ;
                }
            }
        }
        if(!StringUtils.isEmpty(addressValue)){
            for (int i = 0; i < yibaoTypes.size(); i++) {
                if(yibaoTypes.get(i).getText().equals(addressValue)){
                    addressIndex =  i ;
                }
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_dialog_select_address, null);
        dialog.setView(view);
        addressPicker = (DatePickerView) view.findViewById(R.id.pv_select_address);
        addressPicker.setRange(60, 30, true);
        addressPicker.setData(addressItems);
        addressPicker.setSelected(addressIndex);
        addressPicker.setIsLoop(false);
        // addressValue is set to the preselected text before the user acts, so confirming without
        // scrolling keeps it; scrolling updates it through onSelect.
        addressValue = yibaoTypes.get(addressIndex).getText();

        TextView mCancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        TextView mCertainTV = (TextView) view.findViewById(R.id.tv_sure);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = dialog.getWindow().getAttributes().height;
        lp.width = dialog.getWindow().getAttributes().width;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.setAttributes(lp);
        //设置对话框背景透明
        window.setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        // Cancelling, like any other dismissal, fills an empty type with the fixed default label.
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isEmpty(addressText.getText().toString())){
                    addressText.setText("杭州医保");
                }else{
                    addressText.setText(addressText.getText().toString());
                }
                dialog.dismiss();
            }
        });
        // Confirm shows the card-number row when the chosen text is one that asks for a number,
        // then writes the text.
        mCertainTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CollectionUtils.isNotEmpty(cardNoTypes)){
                    for (int i = 0; i < cardNoTypes.size(); i++) {
                        if(cardNoTypes.get(i).equals(addressValue)){
                            yibaoNumLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                addressText.setText(addressValue);
                dialog.dismiss();
            }
        });
        // Wheel movements only update addressValue; addressText changes on confirm.
        addressPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                addressValue = text;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(StringUtils.isEmpty(addressText.getText().toString())){
                    addressText.setText("杭州医保");
                }else{
                    addressText.setText(addressText.getText().toString());
                }
            }
        });
    }

    /**
     * Loads the insurance type dictionary. Entries labelled self-pay or generic insurance are left
     * out of the picker list, and entries whose inputCardNo property is "true" are recorded as
     * needing a card number. Both lists are rebuilt on each success; a failure only shows a toast.
     */
    private void loadHealthCardTypes() {
        RequestHelper.request(new GetHealthCardTypeDict(), new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                GetHealthCardTypeDictResponse response = (GetHealthCardTypeDictResponse) serializable;
                yibaoTypes = new ArrayList<YibaotypeModel>();
                cardNoTypes = new ArrayList<String>();
                YibaotypeModel yibaotypeModel = null;
                int size = response.items.size();
                for (int i = 0; i < size; i++) {
                    yibaotypeModel = response.items.get(i);
                    if(yibaotypeModel!=null && !yibaotypeModel.getText().equals(getString(R.string.ngr_patient_emr_zifei)) && !yibaotypeModel.getText().equals(getString(R.string.ngr_patient_zhuanzhen_yibao))){
                        yibaoTypes.add(yibaotypeModel);
                    }
                    // cardNoTypes holds display texts, so it is matched against addressValue by
                    // text.
                    if(yibaotypeModel!=null && yibaotypeModel.getProperties()!=null && yibaotypeModel.getProperties().getInputCardNo().equals("true")){
                        cardNoTypes.add(yibaotypeModel.getText());
                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(getString(R.string.ngr_patient_getdata_false), Toast.LENGTH_SHORT);
            }
        }, null);
    }

    /**
     * Certificate type picker, opening on the last chosen row.
     */
    private void showCertificateTypePicker() {
        OptionsPickerView<String> pickerView = new OptionsPickerView<>(new OptionsPickerView.Builder(getActivity(),
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int p1, int p2, int p3, View v) {
                        //返回的分别是三个级别的选中位置
                        certificatePickerIndex = p1;
                        // Certificate type codes are the picker index plus one, following the
                        // order of certificateNames built in initViews, except that 回乡证 (5)
                        // and 台胞证 (4) are listed the other way round.
                        certificateType = p1==3 ? 5 : p1==4 ? 4 : p1+1;
                        cardTypeText.setText(certificateNames.get(p1));
                        // Clearing the card text runs the watcher under the new type, dropping any
                        // adopted patient.
                        cardEdit.setText("");
                        cardEdit.setEnabled(true);
                        // Row 2 (officer card) takes normal text so Chinese characters can be
                        // typed; the other rows keep digits and capital letters.
                        if(p1 ==2){
                            cardEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                        }else{
                            cardEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
                        }
                        // Rows 0 and 5 read sex and birthday from the number, so the manual
                        // section is hidden for them.
                        if(p1 ==0 || p1 ==5){
                            detailInfoLayout.setVisibility(View.GONE);
                        }else{
                            detailInfoLayout.setVisibility(View.VISIBLE);
                        }
                        // Max length: rows 0 and 2 allow 20, row 5 allows 18 and the rest allow
                        // 15, so the passport row limits input to 15.
                        int maxLenth = 15;
                        if(p1 !=0 && p1 !=2){
                            if(p1 ==5){
                                maxLenth = 18;
                            }else{
                                maxLenth = 15;
                            }
                        }else{
                            maxLenth = 20;
                        }

                        cardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenth), new InputFilter.AllCaps()});
                    }
                }).setTitleText("证件类型")
                .setTitleBgColor(getResources().getColor(R.color.ngr_colorPrimary))
                .setCancelColor(getResources().getColor(R.color.ngr_textColorPrimary))
                .setSubmitColor(getResources().getColor(R.color.ngr_textColorPrimary)).setSubmitText("完成").setSelectOptions(certificatePickerIndex));
        pickerView.setPicker(certificateNames);
        pickerView.show();
    }

    /**
     * Date-only picker that opens on the last chosen date and is limited to 1900-01-01 through
     * today. The result goes into birthText, which submitForm reads.
     */
    private void showBirthDatePicker(){
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthDateText = formatDate(date);
                birthText.setText(birthDateText);
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setDate(parseBirthDate(birthDateText)).setRangDate(parseBirthDate("1900-01-01"), Calendar.getInstance()).build();
        pvTime.show();
    }

    /**
     * Uses the fixed yyyy-MM-dd format shared with parseBirthDate and the stored birth text.
     */
    private String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Turns a yyyy-MM-dd string into a Calendar for the picker; callers here pass only that
     * format.
     */
    public Calendar parseBirthDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Leaves the form for another page. With all four inputs empty it resets and goes straight on;
     * otherwise a dialog asks first, and only its second button resets and goes on. Action 0 opens
     * the given patient, action 1 the suggested-patient list.
     */
    private void handlePatientSelected(final Patient patient,final int action) {
        if(StringUtils.isEmpty(cardEdit.getText().toString()) && StringUtils.isEmpty(nameEdit.getText().toString()) && StringUtils.isEmpty(phoneEdit.getText().toString()) && StringUtils.isEmpty(yibaoNumberEdit.getText().toString())){
            needReset = true;
            resetForm();
            if (action == 0){
                openPatientInfo(patient);
            }else if (action == 1){
                PatientMaybeKnowActivity.start(mActivity);
            }
        } else {
            CustomDialog.showConfirmDialog(getActivity(),getString(R.string.ngr_back_shouldback) , "取消", "退出", new ConfirmListener() {
                @Override
                public void confirminterface() {

                }
            }, new ConfirmListener() {
                @Override
                public void confirminterface() {
                    needReset = true;
                    resetForm();
                    if (action == 0){
                        openPatientInfo(patient);
                    }else if (action == 1){
                        PatientMaybeKnowActivity.start(mActivity);
                    }
                }
            });
        }
    }

    /**
     * Passes the chosen patient to the details page under the "patient" extra.
     */
    private void openPatientInfo(Patient selectedPatient) {
        Intent intent = new Intent(getActivity(),PatientInfoNewActivity.class);
        intent.putExtra("patient",selectedPatient);
        getActivity().startActivity(intent);
    }

}
