/*
 * Collects and submits a referral application that sends a patient to a target doctor. Intent
 * extras set the starting state, and later changes arrive as greenrobot EventBus and AppEventBus
 * events from picker screens: patient, doctor, time, receiving doctor and address, follow template
 * and forms. Each change is written into shared fields, and refresh methods redraw the views from
 * those fields. On save, submitTransferAction validates the inputs and builds a Transfer, plus
 * appointment records when clinicType is not 1. It then uploads attached pictures or calls
 * startTransferRequest directly. startTransferRequest picks one of four submit calls from
 * fromTransferBack and clinicType; on success it opens the transfer detail screen and closes the
 * others.
 */
package com.syteza.ngaridoctor.transfer;

import com.alibaba.android.arouter.launcher.ARouter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.MoneyUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.TransferSubmitRequest;
import com.syteza.ngaridoctor.action.ConsultSetByIdRequest;
import com.syteza.ngaridoctor.events.listener.DoctorEventListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.event.AddAddressEvent;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.DeletClinicAddressEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList.AddressListEntity;
import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.http.response.VioceReminderDoctorList;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.select.SelectDocAndHosListActivity;
import com.syteza.ngaridoctor.transfer.listener.DocListChangedListener;
import com.syteza.ngaridoctor.transfer.listener.DocListClickListener;
import com.syteza.ngaridoctor.transfer.loader.ProTitleLoader;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointSource;
import eh.entity.bus.SessionInfo;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.dic.TransferType;
import eh.entity.mpi.FollowModule;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/transferapplication")
public class TransferApplicationActivity extends SysFragmentActivity implements View.OnTouchListener, DocListClickListener, DocListChangedListener {

    /**
     * Multi-line condition summary editor; its text is copied into conditionText at submit and
     * must not be empty for the submit to proceed.
     */
    private SysEditText conditionEdit;

    /**
     * Snapshot of the condition summary taken in submitTransferAction and written to the Transfer
     * as the patient condition.
     */
    private String conditionText;
    private LinearLayout hospitalLayout;
    private TextView patientNameView;
    private TextView patientTypeView;
    private TextView signView;
    private View acceptDocLine;
    private View transferApplicationLine;
    private TagFlowLayout labelFlowLayout;
    private TextView noticeTextView;
    private ImageButton expandCollapseButton;

    private ImageView patientAvatar;
    private TextView clinicPriceView;
    private TextView ageView;
    private TextView followTemplateTextView;
    private ImageView followTemplateDeleteImagebtn;
    private RelativeLayout addFormLayout;
    private TextView selectFormTipView;
    private TextView selectedFormCountView;
    /**
     * Shows the rule text of the trigger the user picked in the trigger dialog.
     */
    TextView selectedTypeView;
    private ImageView formArrowView;
    /**
     * Filled by showDoctorInfo when clinicType is not 1; null means the trigger row is never
     * offered, no trigger is required and no triggerId is set.
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;
    /**
     * Passed to the Transfer as the leave message in submitTransferAction.
     */
    private String leaveMessage;
    private TextView resetTemplate;
    private Button saveButton;
    /**
     * Expected time in dateFormat's pattern, for example "2024-05-01 14:30"; empty means none
     * chosen, and then the Transfer keeps its own expectTime.
     */
    private String expectTimeText;
    private TextView expectTimeView;

    private ImageView doctorAvatar;
    private ImageView postTransfer;
    private RelativeLayout expectTimeLayout;
    private ImageView startDiagnosisSearch;

    /**
     * Pattern yyyy-MM-dd HH:mm, used both to format the picked expected time and to parse it back
     * when the picker reopens.
     */
    private SimpleDateFormat dateFormat;
    private TextView doctorNameView;
    private TextView doctorLevelView;
    private TextView buildRecordsForSingle;
    private TextView buildRecordsForCloud;
    private TextView departmentView;
    private TextView hospitalView;
    private TextView clinicTypeView;

    private LinearLayout departmentLayout;
    private LinearLayout clinicTypeLayout;
    private LinearLayout firstDiagnosisLayout;

    private LinearLayout placeClinicLayout;
    private ImageView placeArrowView;
    private TextView acceptDoctorNameView;
    private TextView acceptDoctorProfView;
    private TextView placeView;
    private TextView placeDetailView;

    private LinearLayout receptionDoctorLayout;
    private LinearLayout inClinicPlaceLayout;
    private LinearLayout visitLayout;

    private TextView centerTitleView;
    private LinearLayout transferTimeLayout;
    private LinearLayout backLayout;
    private LinearLayout chooseLayout;
    private LinearLayout patientInfoLayout;
    private LinearLayout docInfoLayout;
    private LinearLayout choosePatientLayout;
    private LinearLayout chooseDocLayout;
    private LinearLayout getExpectCalendar;
    private View spaceAboveChoosePatient;
    private LinearLayout modifyLayout;
    private LinearLayout noticeLayout;
    private final int requestCode = 5;
    //获取医生
    private Doctor doctor = null;
    /**
     * Requirement or time text sent as patient requirement; it comes from the "time" extra or the
     * JSON string event and falls back to a fixed default in refreshClinicType. The time picker
     * also matches it against item texts to mark the current choice.
     */
    private String requestTime = "";
    private Patient patient = null;
    /**
     * Source-slot context from the intent: the admission doctor and slot, and for cloud sources
     * the receiving doctor and slot. Many methods dereference it, so paths with clinicType other
     * than 1 need it to be present.
     */
    private AppointSourceEvent appointSourceEvent;

    private TextView diagnosisView;

    /**
     * Id of the transfer being answered; it is taken from transferPatient and sent as
     * fromTransferId and as the transferId of each appointment record.
     */
    private int transferId = 0;
    private boolean insuFlagTemp = false;
    /**
     * True when opened from the transfer-back flow; this hides patient reselection and routes
     * submission to the turn-back endpoints.
     */
    private boolean fromTransferBack;
    private Transfer transfer;
    private int insuFlag = 0;
    private boolean accompanyFlag = false;
    /**
     * Read from the "clinictype" extra or the JSON string event. The value 1 shows the
     * expected-time row, hides the department and place rows and skips building appointment
     * records.
     */
    private int clinicType = 1;
    /**
     * 1 or 2 from the intent; 2 gives appointPath 8 and the inpatient title, 1 gives appointPath
     * 7. refreshTransferView forces it to 3 for cloud sources.
     */
    private int transferType = 1;
    /**
     * Attached documents sent with every submit call; replaced by the List<Otherdoc> event.
     */
    private List<Otherdoc> otherDocs;
    /**
     * Receiving doctor other than the current user, cached by loadEmployment together with
     * employmentAddress so refreshPlaceInfo can reapply the address; both are cleared when the
     * user picks themselves.
     */
    private Doctor inDoctor;
    private EmploymentAddressList employmentAddress;

    /**
     * 急诊标志
     */
    private int emergencyFlag = 0;
    private String patientType = "1";
    /**
     * Appointment records sent with the clinic submit calls; recreated on each submit so repeated
     * taps don't pile up records.
     */
    private List<AppointRecord> appointRecords;
    private TransferPatient transferPatient;
    private FollowModule followModule;
    /**
     * Document items shown by the fragment, including possibly one add placeholder marked by
     * plusFlag; it drives remainingDocCount and the picture upload.
     */
    private List<DocTransferBean> docTransferBeans = new ArrayList<>();
    //已选择的转诊历史单
    private ArrayList<GetHistoryList> historyList;
    /**
     * Number of real documents, without the add placeholder; zero lets submitTransferAction skip
     * the picture upload.
     */
    private int remainingDocCount = 0;
    private AddDocListFragment addDocFragment;
    /**
     * Read from the consult settings response; the in-transfer button only switches layout when
     * clinicType is 0 and this is 1.
     */
    private int transferStatus;
    /**
     * Logged-in doctor's id; refreshTransferView compares it with the receiving doctor to decide
     * whether the place can be edited.
     */
    private int currentDoctorId = 0;

    /**
     * Options shown by the time picker, rebuilt from JSON each time the picker loads.
     */
    private List<ProTitle> proTitles = null;


    /**
     * Reads the intent before initViews because initViews and refreshClinicType branch on
     * clinicType, transferType and appointSourceEvent. Sticky EventBus registration comes after
     * the views exist, because events posted earlier can be delivered as soon as registerSticky
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.ngr_appoint_activity_transferapplication);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Cached once so refreshTransferView can compare it with the receiving doctor without
        // walking the login info again.
        currentDoctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        //获取参数信息
        Intent data = getIntent();
        //判断是否从转回界面跳转过来
        fromTransferBack = data.getBooleanExtra("isTransBack", false);
        requestTime = data.getStringExtra("time");
        clinicType = data.getIntExtra("clinictype", 1);
        appointSourceEvent = (AppointSourceEvent) data.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) data.getSerializableExtra("doctor");
        patient = (Patient) data.getSerializableExtra("patient");
        transferPatient = (TransferPatient) data.getSerializableExtra("transferandpatient");
        otherDocs = (List<Otherdoc>) data.getSerializableExtra("docList");
        transferType = data.getIntExtra("transferType", 1);
        // The fragment is declared in the layout, so it can only be found after setContentView;
        // this screen listens to it for list changes and clicks.
        addDocFragment = ((AddDocListFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes2.doc_fragment));
        addDocFragment.setDocListChangedListener(this);
        addDocFragment.setDocListClickListener(this);
        initViews();
        refreshPatientInfo();
        refreshDoctorInfo();
        initDocList();
        // A patient passed in by the caller locks the patient row: the arrow is hidden and onClick
        // no longer opens the patient picker.
        if (patient != null) {
            findViewById(AppResources.IdRes2.iv_llPatientInfo_next).setVisibility(View.GONE);
            patientSelectable = false;
        }


        // A transfer-back payload overrides any plain patient extra and pre-fills the condition
        // text and the original transfer id.
        if (transferPatient != null) {
            patient = transferPatient.patient;
            refreshPatientInfo();
            Transfer transfer = transferPatient.transfer;
            conditionEdit.setText(transfer.getPatientCondition());

            transferId = transfer.getTransferId();
        }
        EventBus.getDefault().registerSticky(this);
        // Target doctor info is only loaded for clinic flows; it reads
        // appointSourceEvent.admissionDoctor, so these flows need the source event extra.
        if (clinicType != 1) {
            showDoctorInfo();
        }
        // Both AppEventBus subscriptions end on DESTROY, so picks made after this screen is gone
        // no longer reach it.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                TransferApplicationActivity.this.onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {
                TransferApplicationActivity.this.onDoctorEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        // The form row stays hidden until this call reports that forms are enabled for the organ.
        initDoctorListener();
    }


    /**
     * Asks the server whether the organ shows referral forms. The Boolean result becomes
     * formEnabled, and updateFormHistory(null) then shows or hides the form row and clears any
     * chosen forms. An error leaves formEnabled false, so the row stays hidden.
     */
    private void initDoctorListener() {
        HttpClient.getInstance().create(DoctorRpcApi.class)
                .transferOrderShow(AppSession.doctor.organ).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean flag) {
                formEnabled = flag;
                updateFormHistory(null);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Loads the admission doctor's trigger settings. The trigger type depends on whether the
     * source is cloud, and the patient-type row is shown only when the response has both disPlay
     * and isOpen set. Until this returns, targetDoctorInfo stays null and showTriggerList does
     * nothing.
     */
    private void showDoctorInfo() {
        GetTargetDoctorInfo action = new GetTargetDoctorInfo();
        action.doctrerId = appointSourceEvent.admissionDoctor.getDoctorId() + "";
        action.triggerType = appointSourceEvent.isCloud ? "remoteOutpatientTransfer" : "outpatientTransfer";
        RequestHelper.request(action, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(Serializable response) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) response;
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    findViewById(AppResources.IdRes2.layout_select_patientType).setVisibility(View.VISIBLE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    Dialog triggerDialog;
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;
    ArrayList<String> ruleStrings;


    /**
     * Builds the rule texts once and reuses them. Their positions match
     * targetDoctorInfo.triggerList, which the dialog's click handler relies on when it maps a
     * position back to a trigger. If the list is empty, ruleStrings stays null and no dialog
     * opens.
     */
    private void showTriggerList() {
        if (targetDoctorInfo == null) {
            return;
        }
        if (ruleStrings == null && CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
            ruleStrings = new ArrayList<>();
            int size = targetDoctorInfo.triggerList.size();
            for (int index = 0; index < size; index++) {
                GetTargetDoctorInfoResponse.TriggerListEntity entity = targetDoctorInfo.triggerList.get(index);
                ruleStrings.add(entity.getRuleString());
            }
        }
        if (ruleStrings != null) {

            showTriggerDialog(ruleStrings);
        }
    }

    /**
     * Picking an item closes the dialog and stores triggerList.get(position) as selectedTrigger,
     * which submitTransferAction requires when the target doctor's trigger is open and displayed.
     */
    private void showTriggerDialog(ArrayList<String> ruleStrings) {

        triggerDialog = new TriggerListDialog().build(targetDoctorInfo.tipText, getActivity(), ruleStrings, new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String selected) {
                triggerDialog.dismiss();
                selectedTrigger = targetDoctorInfo.triggerList.get(position);
                selectedTypeView.setText(selectedTrigger.getRuleString());

            }
        });
        triggerDialog.show();

    }

    /**
     * Compares as strings: a doctorId of 123 matches an AppSession.doctorId of "123".
     */
    private boolean isSelf(Doctor doctor) {
        return doctor.doctorId.toString().equals(AppSession.doctorId);
    }


    /**
     * Opens the department picker for the current doctor's organ and profession code; the chosen
     * address comes back as an AddAddressEvent.
     */
    private void chooseClinicAddress() {
        ARouter.getInstance().build("/select/departforreceive").withInt("organId", AppSession.getInstance().doctor.getOrgan()).withInt("professionCode", Integer.valueOf(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().organProfession))
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
    }

    /**
     * Only the first address of selectedAddress is ever applied, so a deletion clears the place
     * only when it removes that entry; deleting any other address leaves the place as it is.
     */
    public void onEventMainThread(DeletClinicAddressEvent event) {
        if (selectedAddress != null) {
            if (event.entity.equals(selectedAddress.getAddressList().get(0))) {
                appointSourceEvent.inDoctorSource.setClinicAddr("");
                placeView.setText("");
                adjustPlaceHeight(placeView);
                selectedAddress = null;
            }
        }
    }

    /**
     * Stores the new address set, applies its first entry to the place and the in-doctor slot,
     * then closes the screens opened above this one.
     */
    public void onEventMainThread(final AddAddressEvent event) {
        selectedAddress = event.mAddressList;
        applyEmployment(selectedAddress);
        clearThisTopActivity();
    }

    /**
     * Loads work addresses for a receiving doctor other than the user. If toAddressList yields
     * nothing, a toast names the doctor and the previous receiver stays. Otherwise the doctor and
     * the group of the first address are cached and the place row is redrawn. Failures are
     * ignored.
     */
    private void loadEmployment(final Doctor doc) {
        FindEmploymentListByOther action = new FindEmploymentListByOther();
        action.oganId = AppSession.getInstance().doctor.organ;
        action.doctorId = doc.doctorId;
        RequestHelper.request(action, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                ArrayList<EmploymentAddressList.AddressListEntity> entitys = toAddressList(response);

                if (!CollectionUtils.isNotEmpty(entitys)) {
                    showNoWorkplaceHint(doc);
                    return;
                }
                inDoctor = doc;
                appointSourceEvent.inDoctor = doc;
                employmentAddress = entitys.get(0).employmentAddressList;
                clearThisTopActivity();
                refreshPlaceInfo();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });

    }

    /**
     * Applies only the first address of the list. It links that entry back to its list and reuses
     * the AddressListEntity event handler, so the place text and the in-doctor slot fields are
     * filled in one place. An empty list changes nothing.
     */
    private void applyEmployment(EmploymentAddressList addressList) {

        if (CollectionUtils.isNotEmpty(addressList.getAddressList())) {
            appointSourceEvent.inDoctorSource.setPrice(addressList.getAddressList().get(0).getPrice());
            EmploymentAddressList.AddressListEntity entity = addressList.getAddressList().get(0);
            entity.employmentAddressList = addressList;
            onEventMainThread(entity);
        }

    }

    private void showNoWorkplaceHint(final Doctor doc) {
        ToastUtil.show(doc.name + getResources().getString(AppResources.Strings.ngr_appoint_appoint_otherdoctor_noworkplace_hint));
    }

    /**
     * Does something only for cloud sources. If the source lets the place be changed, the
     * receiving rows become clickable. For the user as receiver, a missing selection is fetched
     * and an existing one reapplied; for another receiver, the cached addresses are reapplied.
     * Otherwise the rows are locked and show the slot's organ and address, separated by two
     * spaces.
     */
    private void refreshPlaceInfo() {

        if (appointSourceEvent == null) {
            return;
        }
        if (!appointSourceEvent.isCloud) {
            return;
        }

        acceptDoctorNameView.setText(appointSourceEvent.inDoctor.getName());
        acceptDoctorProfView.setText(appointSourceEvent.inDoctor.getProTitleText());
        if (appointSourceEvent.isAllAppointSource) {
            // modules for can modify clinicplace
            findViewById(AppResources.IdRes2.img_receptiondocto).setVisibility(View.VISIBLE);
            placeArrowView.setVisibility(View.VISIBLE);
            receptionDoctorLayout.setOnClickListener(mNoDoubleClickListener);
            inClinicPlaceLayout.setOnClickListener(mNoDoubleClickListener);
            if (isSelf(appointSourceEvent.inDoctor)) {
                if (selectedAddress == null) {
                    loadUnEmptyEmployment(false);
                } else {
                    applyEmployment(selectedAddress);
                }
            } else if (inDoctor != null && employmentAddress != null) {
                applyEmployment(employmentAddress);
            }
        } else {
            findViewById(AppResources.IdRes2.img_receptiondocto).setVisibility(View.GONE);
            placeArrowView.setVisibility(View.GONE);
            receptionDoctorLayout.setOnClickListener(null);
            inClinicPlaceLayout.setOnClickListener(null);
            placeView.setText(appointSourceEvent.inDoctorSource.getOrganIdText() + "  " + appointSourceEvent.inDoctorSource.getClinicAddr());
            adjustPlaceHeight(placeView);
        }
    }

    /**
     * Wraps each incoming document as a real item, not the add placeholder and without a local
     * picture path, and hands the list to the fragment; the local list shadows the field and is
     * not stored here.
     */
    private void initDocList() {
        if (otherDocs != null) {
            List<DocTransferBean> docTransferBeans = new ArrayList<>();
            for (int i = 0, size = otherDocs.size(); i < size; i++) {
                DocTransferBean docTransferBean = new DocTransferBean();
                docTransferBean.otherDoc = otherDocs.get(i);
                docTransferBean.picPath = null;
                docTransferBean.plusFlag = false;
                docTransferBeans.add(docTransferBean);
            }
            addDocFragment.addDocs(docTransferBeans);

        }

    }

    @Override
    protected void onDestroy() {

        // Undoes registerSticky; the AppEventBus and Rx subscriptions end on their own through the
        // DESTROY binding.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A newly picked patient also replaces patientType and clears any chosen forms, because
     * updateFormHistory(null) resets historyList.
     */
    public void onEventMainThread(Patient patient) {
        this.patient = patient;
        patientType = this.patient.getPatientType();
        refreshPatientInfo();
        updateFormHistory(null);
    }

    /**
     * If the user picks themselves as receiver, the cached other-doctor data is dropped and the
     * place is redrawn from their own addresses. If another doctor is picked, the receiver only
     * changes after loadEmployment finds usable addresses for them.
     */
    public void onDoctorEvent(DoctorEvent event) {
        if (appointSourceEvent == null) {
            return;
        }
        if (isSelf(event.mDoctor)) {
            inDoctor = null;
            employmentAddress = null;
            appointSourceEvent.inDoctor = event.mDoctor;
            refreshPlaceInfo();
            clearThisTopActivity();
        } else {
            loadEmployment(event.mDoctor);
        }
    }


    /**
     * For transferType 2 the doctor is taken directly and this screen returns to the top.
     * Otherwise a date screen opens first and is told which class to clear back to, and the chosen
     * time later arrives as the JSON string event.
     */
    public void onDoctorSelected(Doctor doctor) {
        if (transferType == 2) {
            this.doctor = doctor;
            refreshDoctorInfo();
            ActivityNavigator.backTo(TransferApplicationActivity.class);
        } else {
            this.doctor = doctor;
            Intent intent = new Intent(getActivity(), TransferChooseDateActivity.class);
            intent.putExtra("doctor", this.doctor);
            intent.putExtra("clearTopClassName", TransferApplicationActivity.class.getName());
            startActivity(intent);
        }

    }

    /**
     * Ignores empty lists. Otherwise it replaces the documents with real items and submits at
     * once, using the Transfer and records built by the most recent submitTransferAction.
     */
    public void onEventMainThread(List<Otherdoc> docs) {
        if (!CollectionUtils.isNotEmpty(docs)) {
            return;
        }
        otherDocs = docs;
        docTransferBeans = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) {
            DocTransferBean docTransferBean = new DocTransferBean();
            docTransferBean.otherDoc = docs.get(i);
            docTransferBean.picPath = null;
            docTransferBean.plusFlag = false;
            docTransferBeans.add(docTransferBean);
        }

        startTransferRequest();
    }

    /**
     * Cancelling the loading dialog also cancels any picture uploads still in progress.
     */
    public void onEventMainThread(LoadingDialog.CancelEvent event) {
        PublicTagHelper.cancelUploads();
    }

    /**
     * Reads keys in order, so a missing key throws midway, and the exception is caught and logged.
     * For example, a payload without "doctor" still updates clinicType and requestTime before the
     * error. The picker posts finishactivity false, which keeps the screens above this one open.
     */
    public void onEventMainThread(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            clinicType = jsonObject.getInt("clinictype");
            requestTime = jsonObject.getString("time");
            Boolean finishactivity = jsonObject.getBoolean("finishactivity");
            doctor = JsonUtils.fromJson(jsonObject.getString("doctor"), Doctor.class);
            refreshDoctorInfo();

            // Shows the newly chosen request time in the transfer-time row.
            resetTemplate.setText(DateUtils.formatTime(requestTime));
            refreshPlaceLayout();
            if (finishactivity == null) {
                clearThisTopActivity();
            } else {
                if (finishactivity) {
                    clearThisTopActivity();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the views and sets their first state. It depends on clinicType, transferType and
     * appointSourceEvent, which onCreate reads first. With clinicType 0, appointSourceEvent is
     * dereferenced to choose the title.
     */
    private void initViews() {

        expectTimeView = (TextView) findViewById(AppResources.IdRes2.tv_expect_time);
        expectTimeLayout = (RelativeLayout) findViewById(AppResources.IdRes2.rl_expect_time);
        addFormLayout = (RelativeLayout) findViewById(AppResources.IdRes2.rl_add_form);
        addFormLayout.setOnClickListener(mNoDoubleClickListener);
        selectFormTipView = (TextView) findViewById(AppResources.IdRes2.tv_select_form_tip);
        selectedFormCountView = (TextView) findViewById(AppResources.IdRes2.tv_selected_form_count);
        formArrowView = (ImageView) findViewById(AppResources.IdRes2.iv_form_arrow);

        selectedTypeView = (TextView) findViewById(AppResources.IdRes2.tv_selected_type);
        diagnosisView = (TextView) findViewById(AppResources.IdRes2.tv_primaryssuggest);
        // Starts with a default diagnosis text and code tag. submitTransferAction reads the tag as
        // the diagnosis code, so the text and the tag have to change together, as they do here and
        // in onActivityResult.
        diagnosisView.setText(getResources().getString(AppResources.Strings.ngr_appoint_unclear_check));
        diagnosisView.setTag("Z03.900");
        if (!StringUtils.isEmpty(getIntent().getStringExtra("zhenduan"))) {
            diagnosisView.setText(getIntent().getStringExtra("zhenduan"));
            diagnosisView.setTag(getIntent().getStringExtra("classCode"));
        }
        firstDiagnosisLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_firstdiagnosis);

        labelFlowLayout = (TagFlowLayout) findViewById(AppResources.IdRes2.lltag);
        signView = (TextView) findViewById(AppResources.IdRes2.lblsign);
        transferTimeLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_TransferTime);
        transferTimeLayout.setOnClickListener(mNoDoubleClickListener);
//接收机构、医生、地点
        placeClinicLayout = (LinearLayout) findViewById(AppResources.IdRes2.llplace_clinic);
        placeArrowView = (ImageView) findViewById(AppResources.IdRes2.imgclinicplacejianjiao);
        acceptDoctorNameView = (TextView) findViewById(AppResources.IdRes2.lblacceptdoctorname);
        acceptDoctorProfView = (TextView) findViewById(AppResources.IdRes2.lblacceptdoctorprof);
        placeView = (TextView) findViewById(AppResources.IdRes2.lblplace);
        placeDetailView = (TextView) findViewById(AppResources.IdRes2.lblplacedetail);


        receptionDoctorLayout = (LinearLayout) findViewById(AppResources.IdRes2.llreceptiondoctor);
        inClinicPlaceLayout = (LinearLayout) findViewById(AppResources.IdRes2.llinclinicplace);

//随访模板信息
        visitLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_visit);
        departmentView = (TextView) findViewById(AppResources.IdRes2.lbldepartment);
        hospitalView = (TextView) findViewById(AppResources.IdRes2.lblhospital);
        clinicTypeView = (TextView) findViewById(AppResources.IdRes2.lblclinictype);
        clinicPriceView = (TextView) findViewById(AppResources.IdRes2.lblclinicprice);
        clinicTypeLayout = (LinearLayout) findViewById(AppResources.IdRes2.llclinictype);
        departmentLayout = (LinearLayout) findViewById(AppResources.IdRes2.lldepartment);
        modifyLayout = (LinearLayout) findViewById(AppResources.IdRes2.llmodify);
        //病情摘要
        conditionEdit = (SysEditText) findViewById(AppResources.IdRes2.edtpatientcondition);
        // Limits the condition summary to 500 characters and shows the length counter.
        conditionEdit.setMaxLength(500);
        conditionEdit.setMaxLengthShow(true);
        // Any focus change, gained or lost, marks the form as edited, so going back asks for
        // confirmation.
        conditionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                dataChanged = true;
            }
        });
        conditionEdit.setOnTouchListener(this);
        // The watcher compares the text layout height with the inner height of the box. For
        // example, a box measuring 300 with 20 padding at top and bottom has 260 inner height, so
        // a layout 260 high sets touchInterceptFlag. onTouch then keeps the parent from stealing
        // the scroll.
        conditionEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                conditionEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (conditionEdit.getLayout().getHeight() >= conditionEdit.getMeasuredHeight() - conditionEdit.getPaddingBottom() - conditionEdit.getPaddingTop()) {
                            touchInterceptFlag = true;
                        } else {
                            touchInterceptFlag = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        });
        resetTemplate = (TextView) findViewById(AppResources.IdRes2.tv_TransferTime);
        doctorAvatar = (ImageView) findViewById(AppResources.IdRes2.iv_Doc);
        doctorNameView = (TextView) findViewById(AppResources.IdRes2.ta_Docname);
        doctorLevelView = (TextView) findViewById(AppResources.IdRes2.ta_DocLevel);
        buildRecordsForSingle = (TextView) findViewById(AppResources.IdRes2.ta_Doctype);
        buildRecordsForCloud = (TextView) findViewById(AppResources.IdRes2.ta_DocHos);
        centerTitleView = (TextView) findViewById(AppResources.IdRes2.lblcenter);
        startDiagnosisSearch = (ImageView) findViewById(AppResources.IdRes2.iv_top_right);


        postTransfer = (ImageView) findViewById(AppResources.IdRes2.imgsex);
        getExpectCalendar = (LinearLayout) findViewById(AppResources.IdRes2.llPatientSex);
        ageView = (TextView) findViewById(AppResources.IdRes2.lblage);
        followTemplateTextView = (TextView) findViewById(AppResources.IdRes2.tv_templete);
        followTemplateDeleteImagebtn = (ImageView) findViewById(AppResources.IdRes2.iv_del);
        // Title choice: clinicType 0 uses a remote or signed title depending on isCloud;
        // clinicType 1 uses the inpatient title for transferType 2 and the added-sign title
        // otherwise. Other clinicType values keep the layout's title.
        if (clinicType == 0) {
            if (appointSourceEvent.isCloud) {
                centerTitleView.setText(getString(AppResources.Strings.ngr_appoint_func_shuangxiangzhuanzhen_remote_title));
            } else {
                centerTitleView.setText(getString(AppResources.Strings.ngr_appoint_func_shuangxiangzhuanzhen_havesign_title));
            }
        } else if (clinicType == 1) {
            if (transferType == 2) {
                centerTitleView.setText(getString(AppResources.Strings.ngr_appoint_func_shuangxiangzhuanzhen_hospitalization_title));
            } else {
                centerTitleView.setText(getString(AppResources.Strings.ngr_appoint_func_shuangxiangzhuanzhen_addsign_title));
            }
        }

        startDiagnosisSearch.setVisibility(View.GONE);

        backLayout = (LinearLayout) findViewById(AppResources.IdRes2.llback);
        docInfoLayout = (LinearLayout) findViewById(AppResources.IdRes2.llDocInfo);
        choosePatientLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_choosePatient);


        saveButton = (Button) findViewById(AppResources.IdRes2.btn_save);
        chooseLayout = (LinearLayout) findViewById(AppResources.IdRes2.llchoose);
        patientInfoLayout = (LinearLayout) findViewById(AppResources.IdRes2.llPatientInfo);
        patientNameView = (TextView) findViewById(AppResources.IdRes2.tv_patientName);
        patientTypeView = (TextView) findViewById(AppResources.IdRes2.tv_patientType);
        patientAvatar = (ImageView) findViewById(AppResources.IdRes2.iv_iPatient);
        expandCollapseButton = (ImageButton) findViewById(AppResources.IdRes2.expand_collapse);
        noticeTextView = (TextView) findViewById(AppResources.IdRes2.expandable_text);
        noticeLayout = (LinearLayout) findViewById(AppResources.IdRes2.tv_Notice);

        acceptDocLine = findViewById(AppResources.IdRes2.acceptdoc_line);
        transferApplicationLine = findViewById(AppResources.IdRes2.TransferApplication_line);
        spaceAboveChoosePatient = findViewById(AppResources.IdRes2.space_above_chosepatient);

//        Hospital
        hospitalLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_hospital);

//        choose doctor layout
        chooseDocLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_choosedoc);

        // Clicks on these ids are dispatched to onClick below, where each id has its own branch.
        setClickableItems(new int[]{AppResources.IdRes2.ll_choosedoc, AppResources.IdRes2.llback, AppResources.IdRes2.ll_choosePatient, AppResources.IdRes2.ll_firstdiagnosis, AppResources.IdRes2.btn_save,
                AppResources.IdRes2.iv_Doc, AppResources.IdRes2.llmodify, AppResources.IdRes2.tv_Notice,
                AppResources.IdRes2.layout_select_patientType, AppResources.IdRes2.ll_visit, AppResources.IdRes2.iv_del, AppResources.IdRes2.rl_expect_time});

        // The follow template row is offered only for transfer-back flows with clinicType 1.
        if (fromTransferBack && clinicType == 1) {
            visitLayout.setVisibility(View.VISIBLE);
        }
        if (clinicType == 1) {
            expectTimeLayout.setVisibility(View.VISIBLE);
        } else {
            expectTimeLayout.setVisibility(View.GONE);
        }
        // resetTemplateText also clears followModule, and refreshClinicType sets the default
        // request time and the rows that depend on the doctor and clinic type.
        resetTemplateText();
        refreshClinicType();

    }

    /**
     * Loads the time option list on a worker thread, because ProTitleLoader.load may block. The
     * JSON result goes to messageHandler, which shows the picker on the thread this activity was
     * created on.
     */
    private void startDiagnosisSearch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProTitleLoader proTitleLoader = new ProTitleLoader();
                String json = proTitleLoader.load();

                Message message = Message.obtain();
                message.obj = json;
                messageHandler.sendMessage(message);


            }
        }).start();


    }

    /**
     * Empty or null JSON means nothing could be loaded, so no picker appears.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if (!StringUtils.isEmpty(json)) {
                showTitlePicker(json);
            }

        }
    };

    /**
     * Parses the "items" array into ProTitle objects and marks the one whose text equals
     * requestTime as checked. Picking an item posts a JSON string event with clinictype 1 and
     * finishactivity false, which onEventMainThread(String) handles. The dialog is only shown
     * while the activity is alive, because the background load can finish after it closes.
     */
    private void showTitlePicker(String json) {

        try {
            proTitles = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray itemsArrays = jsonObject.getJSONArray("items");
            for (int i = 0; i < itemsArrays.length(); i++) {
                JSONObject object = itemsArrays.getJSONObject(i);
                ProTitle proTitle = JsonUtils.fromJson(object.toString(), ProTitle.class);
                if (requestTime != null && proTitle != null){
                    if (proTitle.getText().equals(requestTime)){
                        proTitle.ischeck = true;
                    }
                }
                if (proTitle != null) {
                    proTitles.add(proTitle);
                }
            }

            if (proTitles.size() > 0) {
                ArrayList<String> dates = new ArrayList<String>();
                for (int i = 0; i < proTitles.size(); i++) {
                    dates.add(proTitles.get(i).getText());
                }

                String[] reviewTimeNames = dates.toArray(new String[dates.size()]);
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setItems(reviewTimeNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("time", proTitles.get(which).getText());
                            jsonObject.put("doctor", JsonUtils.toJson(doctor));
                            jsonObject.put("clinictype", 1);
                            jsonObject.put("finishactivity", false);

                            EventBus.getDefault().post(jsonObject.toString());
                            dialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                builder.setPositiveButton(AppResources.Strings.ngr_appoint_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                if (!isDestroyed() && !isFinishing()) {
                    builder.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Fills the patient card right away. If the certificate number is missing, the full patient is
     * fetched and only the certificate is copied over, for later use as certId in appointment
     * records. A submit made before that reply arrives would still send the missing certificate.
     */
    private void refreshPatientInfo() {
        if (patient != null) {
            if (StringUtils.isEmpty(patient.certificate)) {
                PatientService_GetPatientByMpiId action = new PatientService_GetPatientByMpiId();
                action.mpiid = patient.getMpiId();
                RequestHelper.request(action, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        try {
                            Patient fetchedPatient = (Patient) response;
                            TransferApplicationActivity.this.patient.certificate = fetchedPatient.certificate;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
            }
            chooseLayout.setVisibility(View.GONE);
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameView.setText(patient.getPatientName());
            patientTypeView.setText(patient.getPatientTypeString());
            // Age comes from a yyyy-MM-dd birthday; a birthday that is missing or in another
            // format leaves the age text unchanged.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String age = DateUtils.calculateAge(simpleDateFormat.parse(patient.getBirthday()));
                ageView.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (patient.getSignFlag()) {
                signView.setVisibility(View.VISIBLE);

            } else {
                signView.setVisibility(View.GONE);
            }
            labelFlowLayout.removeAllViews();
            PublicTagHelper.showStringTags(labelFlowLayout, patient.getLabelNames());
            PatientAvatarLoader.loadPatientAvatar(this, patient, patientAvatar);
            // Only the value "1" selects the male icon and background; any other value, null
            // included, selects the female ones.
            if ("1".equals(patient.getPatientSex())) {
                postTransfer.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_genderboy);
                getExpectCalendar.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_tagbackgrosex);

            } else {
                postTransfer.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_gendergirl);
                getExpectCalendar.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_tagbackgrofemale);
            }

            // In the transfer-back flow the patient comes from the original transfer, so the row
            // is made unclickable and its arrow hidden.
            if (fromTransferBack) {
                patientInfoLayout.setOnClickListener(null);
                findViewById(AppResources.IdRes2.iv_llPatientInfo_next).setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Set by the condition editor's text watcher and read by onTouch; true when the text fills the
     * editor and the editor should keep its scroll gestures.
     */
    private boolean touchInterceptFlag;
    private boolean patientSelectable = true;
    /**
     * Result of initDoctorListener; false until the server answers, which keeps the form row
     * hidden.
     */
    private boolean formEnabled;

    /**
     * Sets the default request time. Without a doctor, or for an inpatient referral, it shows the
     * choose-doctor row. Otherwise it fetches the doctor's consult settings for transferStatus,
     * loads the notice for business type 2 when clinicType and transferType are both 1, redraws
     * the transfer rows and shows the admission slot's period.
     */
    private void refreshClinicType() {
        refreshPlaceLayout();
        if (StringUtils.isEmpty(requestTime)) {
            requestTime = "3天内";
        }
        if (doctor == null || transferType == TransferType.InpatientReferral.value()) {
            chooseDocLayout.setVisibility(View.VISIBLE);
            spaceAboveChoosePatient.setVisibility(View.VISIBLE);
            docInfoLayout.setVisibility(View.GONE);
            setClickableItems(new View[]{docInfoLayout});
            findViewById(AppResources.IdRes2.iv_select_doc).setVisibility(View.VISIBLE);
        } else {
            ConsultSetByIdRequest consultSetByIdRequest = new ConsultSetByIdRequest(this, doctor.getDoctorId());
            consultSetByIdRequest.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int code, String msg) {
                }
            });
            consultSetByIdRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {

                    // The success body is parsed only when the raw text contains a code of 200;
                    // transferStatus keeps its earlier value otherwise or when parsing fails.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        try {
                            LogUtils.e(responseInfo.result);
                            JSONObject bodyjson = new JSONObject(responseInfo.result).getJSONObject("body");
                            transferStatus = bodyjson.getInt("transferStatus");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
            consultSetByIdRequest.send();
            if (clinicType == 1 &&  transferType == 1) {
                startCountdown(2);
            }
            refreshTransferView();
            try {
                // When the admission slot is missing, as in flows without appointSourceEvent, the
                // exception is caught and the time row keeps its text.
                resetTemplate.setText(DateUtils.formatPeriod(appointSourceEvent.admissionNumSource.getStartTime(), appointSourceEvent.admissionNumSource.getEndTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Does nothing without a doctor. For inpatient referrals it swaps the choose-doctor row for
     * the doctor card, then fills the card's name, title, department, organ and avatar.
     */
    private void refreshDoctorInfo() {
        if (doctor == null) {
            return;
        }
        if (transferType == TransferType.InpatientReferral.value()) {
            chooseDocLayout.setVisibility(View.GONE);
            docInfoLayout.setVisibility(View.VISIBLE);
            spaceAboveChoosePatient.setVisibility(View.GONE);
        }
        doctorNameView.setText(doctor.getName());
        doctorLevelView.setText(doctor.getProTitleText());
        buildRecordsForSingle.setText(doctor.getDepartmentText());
        buildRecordsForCloud.setText(doctor.getOrganText());
        DoctorUiHelper.loadDoctorAvatar(doctor, doctorAvatar);
    }

    /**
     * clinicType 1 hides every clinic-only row; other values only show the department and clinic
     * type rows, and refreshTransferView fills them.
     */
    private void refreshPlaceLayout() {
        if (clinicType == 1) {
            departmentLayout.setVisibility(View.GONE);
            clinicTypeLayout.setVisibility(View.GONE);
            receptionDoctorLayout.setVisibility(View.GONE);
            inClinicPlaceLayout.setVisibility(View.GONE);
            transferTimeLayout.setVisibility(View.GONE);
            acceptDocLine.setVisibility(View.GONE);
            transferApplicationLine.setVisibility(View.GONE);
            spaceAboveChoosePatient.setVisibility(View.GONE);
            hospitalLayout.setVisibility(View.GONE);
        }else {
            departmentLayout.setVisibility(View.VISIBLE);
            clinicTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For non-cloud sources it hides the receiving rows and fills department, hospital, level and
     * price from the admission slot when clinicType is not 1, then loads notice type 3. For cloud
     * sources it sets transferType to 3 and shows the receiving doctor; the place can be edited
     * only when the user is the receiver and the in-doctor slot id is 0. It always ends with
     * refreshPlaceInfo.
     */
    private void refreshTransferView() {
        if (appointSourceEvent != null) {
            if (!appointSourceEvent.isCloud) {
                receptionDoctorLayout.setVisibility(View.GONE);
                inClinicPlaceLayout.setVisibility(View.GONE);
                /**候诊转诊如果从非云会诊的排班过来，相关科室需要显示，并且需要展示广告信息*/
                if (clinicType == 1) {
                    departmentLayout.setVisibility(View.GONE);
                    clinicTypeLayout.setVisibility(View.GONE);
                } else {
                    departmentLayout.setVisibility(View.VISIBLE);
                    clinicTypeLayout.setVisibility(View.VISIBLE);
                    departmentView.setText(appointSourceEvent.admissionNumSource.getAppointDepartName());
                    hospitalView.setText(appointSourceEvent.admissionNumSource.getOrganIdText());
                    showSourceLevel(appointSourceEvent.admissionNumSource);
                    // Price shows as a yen sign followed by the MoneyUtils text, with no space.
                    clinicPriceView.setText("¥" + MoneyUtils.format(appointSourceEvent.admissionNumSource.getPrice()));
                    startCountdown(3);


                }
            } else {
                noticeLayout.setVisibility(View.GONE);
                hospitalLayout.setVisibility(View.GONE);
                transferType = 3;


                placeArrowView.setVisibility(View.GONE);
                receptionDoctorLayout.setVisibility(View.VISIBLE);
                inClinicPlaceLayout.setVisibility(View.VISIBLE);
                clinicTypeLayout.setVisibility(View.VISIBLE);
                departmentLayout.setVisibility(View.GONE);
                acceptDoctorNameView.setText(appointSourceEvent.inDoctor.getName());
                acceptDoctorProfView.setText(appointSourceEvent.inDoctor.getProTitleText());

                showSourceLevel(appointSourceEvent.admissionNumSource);
                clinicPriceView.setText("¥" + MoneyUtils.format(appointSourceEvent.admissionNumSource.getPrice()));
                if (appointSourceEvent.inDoctor.getDoctorId().intValue() == currentDoctorId && appointSourceEvent.inDoctorSource.getAppointSourceId() == 0) {
                    placeClinicLayout.setEnabled(true);
                    placeView.setEnabled(true);
                    inClinicPlaceLayout.setEnabled(true);
                    placeArrowView.setVisibility(View.VISIBLE);
                    placeClinicLayout.setOnClickListener(mNoDoubleClickListener);
                    placeView.setOnClickListener(mNoDoubleClickListener);
                    inClinicPlaceLayout.setOnClickListener(mNoDoubleClickListener);
                } else {
                    placeClinicLayout.setEnabled(false);
                    placeView.setEnabled(false);
                    inClinicPlaceLayout.setEnabled(false);
                    placeArrowView.setVisibility(View.GONE);
                    // Fixed place text joins the organ and the address with no separator, unlike
                    // refreshPlaceInfo, which puts two spaces between them.
                    placeView.setText(appointSourceEvent.inDoctorSource.getOrganIdText() + appointSourceEvent.inDoctorSource.getClinicAddr());
                    adjustPlaceHeight(placeView);

                }


            }
        }
        refreshPlaceInfo();
    }

    // Loads the organization's notice for the given business type from the local database and shows it
    private void startCountdown(final int type) {
        // Runs the database query off the main thread. Without appointSourceEvent it filters by
        // the doctor's organ; with one, by the admission slot's organ. Only the first matching
        // row's text is shown, through runOnUiThread, and the database is closed in finally even
        // when the query throws.
        new Thread(new Runnable() {
            List<BodyBean> bodyBeans = null;

            @Override
            public void run() {
                DbUtils db = DbUtils.create(Config.dbConfig);

                db.configAllowTransaction(true);
                try {

                    if (appointSourceEvent == null) {
                        if (doctor != null) {
                            bodyBeans = db.findAll(Selector.from(BodyBean.class).where("organId", "=", doctor.getOrgan()).and("busType", "=", type));
                        }
                    } else if (appointSourceEvent.admissionNumSource != null) {
                        bodyBeans = db.findAll(Selector.from(BodyBean.class).where("organId", "=", appointSourceEvent.admissionNumSource.getOrganId()).and("busType", "=", type));
                    }


                    if (bodyBeans != null && bodyBeans.size() > 0) {
                        if (bodyBeans.get(0) != null && !StringUtils.isEmpty(bodyBeans.get(0).getAdvertisement())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noticeLayout.setVisibility(View.VISIBLE);

                                    noticeTextView.setText(bodyBeans.get(0).getAdvertisement());

                                }
                            });

                        }

                    }
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }).start();
    }

    /**
     * The user's own work addresses as last fetched or picked; only the first entry is applied,
     * and DeletClinicAddressEvent compares against it.
     */
    EmploymentAddressList selectedAddress;

    /**
     * Copies the chosen address into the place text and into every inDoctorSource field that
     * buildCloudRecords reads: price, address, organ, organ text and department code and name. The
     * entity must carry its parent list, which applyEmployment and toAddressList set.
     */
    public void onEventMainThread(AddressListEntity addressEntity) {
        EmploymentAddressList addressList = addressEntity.employmentAddressList;
        placeView.setText(addressList.getOrganText() + " " + addressEntity.getClinicRoomAddr());
        adjustPlaceHeight(placeView);
        appointSourceEvent.inDoctorSource.setPrice(addressEntity.getPrice());
        appointSourceEvent.inDoctorSource.setClinicAddr(addressEntity.getClinicRoomAddr());
        appointSourceEvent.inDoctorSource.setOrganId(addressList.getOrganId());
        appointSourceEvent.inDoctorSource.setOrganIdText(addressList.getOrganText());
        appointSourceEvent.inDoctorSource.setAppointDepartCode("" + addressEntity.getAppointDepartCode());
        appointSourceEvent.inDoctorSource.setAppointDepartName(addressEntity.getAppointDepartName());
    }

    @Override
    public void onClick(View v) {
        // Every click marks the form as edited before the id is matched, including clicks that end
        // up doing nothing.
        int id = v.getId();
        if (id == AppResources.IdRes2.llback) {
            handleBackPress();
        }

        dataChanged = true;
        if (id == AppResources.IdRes2.llreceptiondoctor) {
            chooseClinicAddress();
        } else if (id == AppResources.IdRes2.ll_choosePatient) {
            if (patientSelectable) {
                openPatientSelect();
            }
        } else if (id == AppResources.IdRes2.ll_firstdiagnosis) {
            // The diagnosis picker needs the target doctor's organ, so it refuses to open until a
            // doctor is chosen; its result comes back through onActivityResult.
            if (doctor == null) {
                ToastUtil.show("请先选择医生");
                return;
            }
            FirstStepDiagnosisActivity.start(this, 11, getResources().getString(AppResources.Strings.ngr_appoint_unclear_check), doctor.organ);
        } else if (id == AppResources.IdRes2.tv_Notice) {
            showHospitalTip();
        } else if (id == AppResources.IdRes2.btn_save) {
            // A confirmation naming the doctor is shown only when a follow template is attached;
            // otherwise the submit runs at once.
            if (followModule != null && doctor != null) {
                new AlertDialogBuilder(this).setMessage(String.format(getResources().getString(AppResources.Strings.ngr_appoint_trans_apply_confirm_msg), doctor.getName())).setPositiveButton(getResources().getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitTransferAction();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(AppResources.Strings.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                submitTransferAction();
            }

        } else if (id == AppResources.IdRes2.iv_Doc || id == AppResources.IdRes2.llmodify || id == AppResources.IdRes2.btnclinictransfer) {

        } else if (id == AppResources.IdRes2.btnintransfer) {
            // With clinicType 0, switching to the in-transfer layout needs transferStatus 1 from
            // the consult settings; any other value shows a notice instead.
            if (clinicType == 0) {
                if (transferStatus == 1) {
                    transferType = 2;
                    setLayoutByType(1);
                } else {
                    CustomDialog.showConfirm(this, getString(AppResources.Strings.ngr_appoint_zhuanzhen_doctornotaccepttransfer), new ConfirmListener() {
                        @Override
                        public void confirminterface() {
                        }
                    });
                }
            } else {
                transferType = 2;
                setLayoutByType(1);
            }


        } else if (id == AppResources.IdRes2.btnremotetransfer) {


        } else if (id == AppResources.IdRes2.llplace_clinic || id == AppResources.IdRes2.lblplace || id == AppResources.IdRes2.llinclinicplace) {
            // The user as receiver with no place set is sent to set up a workplace. A user who has
            // a place opens their own address list. Another receiver opens that doctor's address
            // list by id.
            if (appointSourceEvent.inDoctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                if (placeView.getText().toString().equals("")) {
                    showNoClinicPlaceDialog();
                } else {
                    ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
                }
            } else {
                ARouter.getInstance().build("/select/clinicaddress").withInt("KEY_DATA_INTEGER", appointSourceEvent.inDoctor.doctorId).navigation(getActivity());
            }
        } else if (id == AppResources.IdRes2.ll_TransferTime) {
            // The time picker only applies when clinicType is 1; other clinic types show the slot
            // period instead.
            if (clinicType != 1) {
                return;
            }
           startDiagnosisSearch();

        } else if (id == AppResources.IdRes2.layout_select_patientType) {
            showTriggerList();
        } else if (id == AppResources.IdRes2.ll_visit) {
            ARouter.getInstance().build("/patient/followtemplate").withBoolean("isForAnotherModule", true).navigation(this);

        } else if (id == AppResources.IdRes2.iv_del) {
            new AlertDialogBuilder(this).setMessage(getResources().getString(AppResources.Strings.ngr_appoint_del_template)).setPositiveButton(getResources().getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    followTemplateDeleteImagebtn.setVisibility(View.GONE);
                    resetTemplateText();
                }
            }).setNegativeButton(getResources().getString(AppResources.Strings.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        } else if (id == AppResources.IdRes2.ll_choosedoc) {
            SelectDocAndHosListActivity.start(getActivity());
        } else if (id == AppResources.IdRes2.llDocInfo) {
            SelectDocAndHosListActivity.start(getActivity());
        } else if (id == AppResources.IdRes2.rl_add_form) {
            if (patient == null) {
                return;
            }
            // transferType 1 and 2 get their mode labels; any other value, such as 3 for cloud
            // sources, passes an empty mode.
            String mode = "";
            if (transferType == 1) {
                mode = "门诊转诊";
            } else if (transferType == 2) {
                mode = "住院转诊";
            }
            TransferFormHistoryActivity.start(getActivity(), mode, patient, historyList);
        } else if (id == AppResources.IdRes2.rl_expect_time) {
            dataChanged = true;
            showExpectTimePicker();
        }
    }

    /**
     * Opens a picker for year through minute, with seconds hidden, starting at the current
     * expected time or now. A time that is not later than the current moment shows an alert and
     * leaves the previous value.
     */
    private void showExpectTimePicker() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis() + 3600000l);
        new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date startDate, View v) {
                if (startDate.getTime() - System.currentTimeMillis() <= 0) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setMessage("期望时间需大于当前时间！");
                    builder.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                expectTimeText = dateFormat.format(startDate);
                expectTimeView.setText(expectTimeText);
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setContentSize(17).setDate(getExpectCalendar()).build().show();
    }

    /**
     * With no expected time picked, the picker starts at now.
     */
    private Calendar getExpectCalendar() {
        Calendar expectCalendar = null;
        if (StringUtils.isEmpty(expectTimeText)) {
            expectCalendar = Calendar.getInstance();
        } else {
            expectCalendar = parseExpectTime(expectTimeText);
        }
        return expectCalendar;
    }

    /**
     * Text that dateFormat cannot parse falls back to the current time, because the Calendar is
     * created before parsing.
     */
    private Calendar parseExpectTime(String expectTimeText) {

        Calendar calendar = Calendar.getInstance();
        try {
            Date d = dateFormat.parse(expectTimeText);
            calendar.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Cancel just closes the dialog; the other button opens the workplace settings so the user can
     * add an address.
     */
    private void showNoClinicPlaceDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(getResources().getString(AppResources.Strings.ngr_appoint_patientdescribe_dialogtitle));
        dialogBuilder.setMessage(getString(AppResources.Strings.ngr_appoint_zhuanzhen_notsetworkplacecannotapplyremote));
        dialogBuilder.setNegativeButton(getString(AppResources.Strings.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(getString(AppResources.Strings.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
            }
        }).create().show();
    }

    /**
     * Set by clicks, focus changes and document list clicks; when true, leaving the screen first
     * asks for confirmation.
     */
    private boolean dataChanged = false;

    /**
     * With edits the dialog's second button finishes the screen and the first does nothing;
     * without edits it finishes at once.
     */
    private void handleBackPress() {
        if (dataChanged) {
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
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void openPatientSelect() {
        startActivity(new Intent(this, SelectPatientActivity.class));
    }

    /**
     * Checks in a fixed order and stops at the first failure: doctor, diagnosis name, request
     * time, cloud place, patient, condition text. Then it builds the Transfer. With clinicType
     * other than 1 it also needs a trigger when one is required, and it builds cloud or single
     * appointment records. Finally it uploads the pictures when real documents remain, or submits
     * directly.
     */
    private void submitTransferAction() {
        if (doctor == null) {
            ToastUtil.show("医生信息不能为空");
            return;
        }
        final String diagnosisName = diagnosisView.getText().toString().trim();
        // The tag is the diagnosis code set together with the text in initViews or
        // onActivityResult.
        final String diagnosisCode = diagnosisView.getTag().toString();
        if (StringUtils.isEmpty(diagnosisName)) {
            ToastUtil.show(getString(AppResources.Strings.ngr_appoint_tranfser_qingxianchubuzhenduan), Toast.LENGTH_SHORT);
            return;
        }
        conditionText = conditionEdit.getText().toString();
        if (StringUtils.isEmpty(requestTime)) {
            ToastUtil.show(getString(AppResources.Strings.ngr_appoint_pleasechooseapplytime), Toast.LENGTH_SHORT);
            return;
        }
        // A cloud clinic referral needs a place; an empty place opens the workplace dialog instead
        // of submitting.
        if (clinicType != 1 && appointSourceEvent.isCloud && placeView.getText().toString().equals("")) {
            showNoClinicPlaceDialog();
            return;
        }
        // With no patient, the dialog's confirm button opens the patient picker.
        if (patient == null) {
            new AlertDialogBuilder(this).setMessage(getString(AppResources.Strings.ngr_appoint_zhuanzhen_pleasechoosepatient)).setNegativeButton(getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPatientSelect();
                    dialog.dismiss();
                }
            }).setPositiveButton(getString(AppResources.Strings.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }

        if (StringUtils.isEmpty(conditionText)) {
            conditionEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(conditionEdit, InputMethodManager.SHOW_IMPLICIT);
            ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_bingqingzhaiyao), Toast.LENGTH_SHORT);
            return;
        }

        transfer = new Transfer();
        transfer.sessionInfo = SessionInfo.sSessionInfo;
        if (!StringUtils.isEmpty(expectTimeText)) {
            transfer.expectTime = expectTimeText;
        }
        transfer.setMpiId(patient.getMpiId());
        transfer.setEmergency(emergencyFlag);

        if (!StringUtils.isEmpty(placeView.getText().toString())) {
            transfer.setConfirmClinicAddr(placeView.getText().toString());
        }
        transfer.setRequestDoctor(AppSession.doctor.doctorId);
        transfer.setRequestOrgan(AppSession.doctor.getOrgan());
        transfer.setRequestDepart(AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartment());
        transfer.setTargetOrgan(doctor.getOrgan());
        transfer.setTargetDepart(doctor.getDepartment());
        transfer.setTargetDoctor(doctor.getDoctorId());
        transfer.setDiagianName(diagnosisName);
        transfer.setDiagianCode(diagnosisCode);
        transfer.setPatientCondition(conditionText);
        transfer.setLeaveMess(leaveMessage);
        transfer.setPatientRequire(requestTime);
        transfer.setAccompanyFlag(accompanyFlag);
        transfer.setInsuFlag(insuFlag);
        transfer.setAnswerTel(patient.getMobile());
        appointRecords = new ArrayList<AppointRecord>();
        transfer.setTransferType(transferType);
        transfer.appointClient = 1;
        // Base appointment path: 8 for transferType 2, 7 otherwise; clinic flows then override it
        // with 4.
        if (transferType == 2) {
            transfer.appointPath = 8;
        } else {
            transfer.appointPath = 7;
        }

        if (clinicType != 1) {
            transfer.appointPath = 4;
            transfer.ifCreateFollowPlan = true;
            // Returns before any records are built, so the Transfer built so far is left unsent.
            if (targetDoctorInfo != null && targetDoctorInfo.isOpen && targetDoctorInfo.disPlay && selectedTrigger == null) {
                ToastUtil.show("请选择符合患者的情况");
                return;
            }
            transfer.setTransferResultType(transferType);
            if (targetDoctorInfo != null) {
                applyTriggerToTransfer(transfer,targetDoctorInfo,selectedTrigger);
            }
            if (appointSourceEvent.isCloud) {
                buildCloudRecords();
            } else {
                buildSingleRecords();
            }
        }
        Log.e("mModuleListIndex", "" + remainingDocCount);
        // Recount now, so that a placeholder-only list counts as zero and the upload is skipped.
        refreshDocCountState();


        if (fromTransferBack) {
            transfer.fromTransferId = transferId;
            if (followModule != null) {
                transfer.followModuleId = followModule.getMid();
                transfer.followModuleTitle = followModule.getTitle();
            }
        }
        // With documents to upload, submission goes through PublicTagHelper.uploadPictures;
        // onEventMainThread(List<Otherdoc>) also submits this same Transfer when it gets a
        // non-empty list.
        if (remainingDocCount == 0) {
            startTransferRequest();
        } else {
            PublicTagHelper.uploadPictures(docTransferBeans, this, doctor.getDoctorId());
        }
    }

    /**
     * Gives AddDocListFragment its layout and no doctor; any other caller gets null.
     */
    @Override
    public Object getInstanceParam(Object object) {
        if (object.getClass() == AddDocListFragment.class) {
            AddDocListFragment.TransferDocListParam listParam = new AddDocListFragment.TransferDocListParam();
            listParam.setLayoutId(AppResources.Layouts.ngr_appoint_fragment_transfer_doc_list);
            listParam.setDoctor(null);

            return listParam;
        }
        return null;
    }

    /**
     * Writes nothing to outState and does not call the superclass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Any RESULT_OK is treated as a diagnosis pick, whatever the request code, and replaces both
     * the text and the code tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("zhenduan");
            String classCode = data.getStringExtra("classCode");
            diagnosisView.setText(value);
            diagnosisView.setTag(classCode);
        }

    }

    /**
     * Builds one record from the admission slot and doctor, with appointPath 4, road 5 and status
     * 0. Its transferId is first set to 0, then replaced by transferId. The place text and the
     * booking user come from the current screen and session.
     */
    private void buildSingleRecords() {
        AppointRecord addAppointRecord = new AppointRecord();
        addAppointRecord.appointPath = 4;
        addAppointRecord.appointClient = 1;
        addAppointRecord.ifCreateFollowPlan = true;
        addAppointRecord.setMpiid(patient.getMpiId());
        addAppointRecord.setPatientName(patient.getPatientName());
        addAppointRecord.setCertId(patient.certificate);
        addAppointRecord.setTransferId(0);
        addAppointRecord.setLinkTel(patient.getMobile());
        addAppointRecord.setTransferId(transferId);
        addAppointRecord.setAppointSourceId(appointSourceEvent.admissionNumSource.getAppointSourceId());
        addAppointRecord.setOrganAppointId(appointSourceEvent.admissionNumSource.getOrganId() + "");
        addAppointRecord.setOrganId(appointSourceEvent.admissionNumSource.getOrganId());
        addAppointRecord.setAppointDepartId(appointSourceEvent.admissionNumSource.getAppointDepartCode() + "");
        addAppointRecord.setAppointDepartName(appointSourceEvent.admissionNumSource.getAppointDepartName());
        addAppointRecord.setDoctorId(appointSourceEvent.admissionDoctor.getDoctorId());
        addAppointRecord.setWorkDate(appointSourceEvent.admissionNumSource.getWorkDate());
        addAppointRecord.setWorkType(appointSourceEvent.admissionNumSource.getWorkType());
        addAppointRecord.setSourceType(appointSourceEvent.admissionNumSource.getSourceType());
        addAppointRecord.setStartTime(appointSourceEvent.admissionNumSource.getStartTime());
        addAppointRecord.setEndTime(appointSourceEvent.admissionNumSource.getEndTime());
        addAppointRecord.setOrderNum(appointSourceEvent.admissionNumSource.getOrderNum());
        addAppointRecord.setAppointRoad(5);
        addAppointRecord.setSourceLevel(appointSourceEvent.admissionNumSource.getSourceLevel());
        addAppointRecord.setClinicPrice(appointSourceEvent.admissionNumSource.getPrice());
        addAppointRecord.setConfirmClinicAddr(placeView.getText().toString());
        addAppointRecord.setAppointStatus(0);
        addAppointRecord.setAppointDate(DateUtils.now("yyyy-MM-dd HH:mm:ss"));
        addAppointRecord.setAppointUser(AppSession.doctorId + "");
        addAppointRecord.setAppointName(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().name);
        addAppointRecord.setAppointOragn(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan() + "");
        appointRecords.add(addAppointRecord);


    }

    /**
     * Builds two linked records. The first uses the receiving doctor's slot with clinicObject 1
     * and the admission side as its opposite. The second uses the admission slot with clinicObject
     * 2 and the receiving side as its opposite. The second one goes into the list first.
     */
    private void buildCloudRecords() {
        transfer.setTransferType(transferType);
        transfer.setTransferResultType(transferType);
        AppointRecord addAppointRecord = new AppointRecord();
        addAppointRecord.appointPath = 11;
        addAppointRecord.appointClient = 1;
        addAppointRecord.ifCreateFollowPlan = true;
        addAppointRecord.setMpiid(patient.getMpiId());
        addAppointRecord.setPatientName(patient.getPatientName());
        addAppointRecord.setCertId(patient.certificate);
        addAppointRecord.setTransferId(0);
        // This record takes its phone number from the patient's link phone, while the second
        // record uses the mobile number.
        addAppointRecord.setLinkTel(patient.getLinkTel());
        addAppointRecord.setTransferId(transferId);
        addAppointRecord.setAppointSourceId(appointSourceEvent.inDoctorSource.getAppointSourceId());
        addAppointRecord.setOrganAppointId(appointSourceEvent.inDoctorSource.getOrganId() + "");
        addAppointRecord.setOrganId(appointSourceEvent.inDoctorSource.getOrganId());
        addAppointRecord.setAppointDepartId(appointSourceEvent.inDoctorSource.getAppointDepartCode() + "");
        addAppointRecord.setAppointDepartName(appointSourceEvent.inDoctorSource.getAppointDepartName());
        addAppointRecord.setDoctorId(appointSourceEvent.inDoctor.getDoctorId());
        addAppointRecord.setWorkDate(appointSourceEvent.inDoctorSource.getWorkDate());
        addAppointRecord.setWorkType(appointSourceEvent.inDoctorSource.getWorkType());
        addAppointRecord.setSourceType(appointSourceEvent.inDoctorSource.getSourceType());
        addAppointRecord.setStartTime(appointSourceEvent.inDoctorSource.getStartTime());
        addAppointRecord.setEndTime(appointSourceEvent.inDoctorSource.getEndTime());
        addAppointRecord.setOrderNum(appointSourceEvent.inDoctorSource.getOrderNum());
        addAppointRecord.setClinicPrice(appointSourceEvent.inDoctorSource.getPrice());
        addAppointRecord.setTelClinicFlag(1);
        addAppointRecord.setTelClinicId(appointSourceEvent.inDoctorSource.getCloudClinic() + "");
        addAppointRecord.setSourceLevel(appointSourceEvent.inDoctorSource.getSourceLevel());
        addAppointRecord.setConfirmClinicAddr(placeView.getText().toString());
        addAppointRecord.setAppointRoad(5);
        addAppointRecord.setAppointStatus(0);
        addAppointRecord.setAppointDate(DateUtils.now("yyyy-MM-dd HH:mm:ss"));
        addAppointRecord.setAppointUser(AppSession.doctorId + "");
        addAppointRecord.setAppointName(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().name);
        addAppointRecord.setAppointOragn(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan() + "");
        addAppointRecord.setClinicObject(1);
        addAppointRecord.setOppType(1);
        addAppointRecord.setOppOrgan(appointSourceEvent.admissionDoctor.getOrgan());
        addAppointRecord.setOppdepart(appointSourceEvent.admissionNumSource.getAppointDepartCode() + "");
        addAppointRecord.setOppdepartName(appointSourceEvent.admissionNumSource.getAppointDepartName());
        addAppointRecord.setOppdoctor(appointSourceEvent.admissionDoctor.getDoctorId());
        addAppointRecord.setClinicStatus(0);

        AppointRecord reserveAppointRecord = new AppointRecord();
        reserveAppointRecord.appointPath = 11;
        reserveAppointRecord.appointClient = 1;
        reserveAppointRecord.ifCreateFollowPlan = true;
        reserveAppointRecord.setMpiid(patient.getMpiId());
        reserveAppointRecord.setPatientName(patient.getPatientName());
        reserveAppointRecord.setCertId(patient.certificate);
        reserveAppointRecord.setTransferId(0);
        reserveAppointRecord.setLinkTel(patient.getMobile());
        reserveAppointRecord.setTransferId(transferId);
        reserveAppointRecord.setAppointSourceId(appointSourceEvent.admissionNumSource.getAppointSourceId());
        reserveAppointRecord.setOrganAppointId(appointSourceEvent.admissionNumSource.getOrganId() + "");
        reserveAppointRecord.setOrganId(appointSourceEvent.admissionNumSource.getOrganId());
        reserveAppointRecord.setAppointDepartId(appointSourceEvent.admissionNumSource.getAppointDepartCode() + "");
        reserveAppointRecord.setAppointDepartName(appointSourceEvent.admissionNumSource.getAppointDepartName());
        reserveAppointRecord.setDoctorId(appointSourceEvent.admissionDoctor.getDoctorId());
        reserveAppointRecord.setWorkDate(appointSourceEvent.admissionNumSource.getWorkDate());
        reserveAppointRecord.setWorkType(appointSourceEvent.admissionNumSource.getWorkType());
        reserveAppointRecord.setSourceType(appointSourceEvent.admissionNumSource.getSourceType());
        reserveAppointRecord.setStartTime(appointSourceEvent.admissionNumSource.getStartTime());
        reserveAppointRecord.setEndTime(appointSourceEvent.admissionNumSource.getEndTime());
        reserveAppointRecord.setOrderNum(appointSourceEvent.admissionNumSource.getOrderNum());
        reserveAppointRecord.setClinicPrice(appointSourceEvent.admissionNumSource.getPrice());
        reserveAppointRecord.setTelClinicFlag(1);
        reserveAppointRecord.setTelClinicId(appointSourceEvent.admissionNumSource.getCloudClinic() + "");
        reserveAppointRecord.setSourceLevel(appointSourceEvent.admissionNumSource.getSourceLevel());
        reserveAppointRecord.setAppointRoad(5);
        reserveAppointRecord.setAppointStatus(0);
        reserveAppointRecord.setAppointDate(DateUtils.now("yyyy-MM-dd HH:mm:ss"));
        reserveAppointRecord.setAppointUser(AppSession.doctorId + "");
        reserveAppointRecord.setAppointName(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().name);
        reserveAppointRecord.setAppointOragn(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan() + "");
        reserveAppointRecord.setConfirmClinicAddr(appointSourceEvent.inDoctorSource.getClinicAddr());
        reserveAppointRecord.setClinicObject(2);
        reserveAppointRecord.setOppType(1);
        reserveAppointRecord.setOppOrgan(appointSourceEvent.inDoctor.getOrgan());
        reserveAppointRecord.setOppdepart(appointSourceEvent.inDoctorSource.getAppointDepartCode() + "");
        reserveAppointRecord.setOppdepartName(appointSourceEvent.inDoctorSource.getAppointDepartName());
        reserveAppointRecord.setOppdoctor(appointSourceEvent.inDoctor.getDoctorId());
        reserveAppointRecord.setClinicStatus(0);


        // This later assignment replaces the slot address set above, so the second record sends
        // the on-screen place text.
        reserveAppointRecord.setConfirmClinicAddr(placeView.getText().toString());
        appointRecords.add(reserveAppointRecord);
        appointRecords.add(addAppointRecord);
    }

    /**
     * Both values hide the receiving rows; 1 also hides the department and clinic type rows, and
     * any other value shows them.
     */
    private void setLayoutByType(int flag) {
        receptionDoctorLayout.setVisibility(View.GONE);
        inClinicPlaceLayout.setVisibility(View.GONE);
        if (flag == 1) {
            departmentLayout.setVisibility(View.GONE);
            clinicTypeLayout.setVisibility(View.GONE);
        } else {

            departmentLayout.setVisibility(View.VISIBLE);
            clinicTypeLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onDocListClicked() {
        dataChanged = true;
    }


    @Override
    public void handle(View itemView, Object obj) {

    }

    /**
     * A null argument keeps the current list but still recounts it.
     */
    @Override
    public void onDocListChanged(Object o) {

        if (o != null) {
            docTransferBeans = (List<DocTransferBean>) o;
        }
        refreshDocCountState();

    }

    /**
     * Counts items and takes one off for the first placeholder found. For example, three items
     * with one placeholder give 2, and a list with only the placeholder gives 0.
     */
    private void refreshDocCountState() {
        remainingDocCount = 0;
        if (docTransferBeans != null) {
            remainingDocCount = docTransferBeans.size();
            for (int i = 0; i < docTransferBeans.size(); i++) {
                if (docTransferBeans.get(i).plusFlag) {
                    remainingDocCount--;
                    break;
                }
            }
        }
    }


    /**
     * Shows a loading dialog, then picks the endpoint. Transfer-back uses the add call when
     * clinicType is 1 and otherwise the clinic call, which also sends the records. A new referral
     * uses the add-or-inpatient call when clinicType is 1 and otherwise the request-based submit.
     * Each success handler posts close events, opens the detail screen and finishes the other
     * screens.
     */
    private void startTransferRequest() {
        LoadingDialog.showWithMessage(this, getString(AppResources.Strings.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
        if (fromTransferBack) {
            if (clinicType == 1) {
                HttpClient.getInstance().create(TransferApi.class).turnBackAddWithAssess(transfer, otherDocs, historyList).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleResult((Integer) o);
                    }

                    public void handleResult(@NonNull Integer obj) {

                        // Only the add-style endpoints trigger voice reminders; the clinic
                        // turn-back path below skips them.
                        sendVoiceReminder(obj);


                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new CreateTransferBridgeActivity.CloseBridgeEvent());
                        EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                        ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                        TransferDetailActivity.launchTransferDetail(TransferApplicationActivity.this.getActivity(), obj, false, "", null, 1, false, transferType);
                        // The detail screen is opened before the others are finished, so it is the
                        // one that stays.
                        ActivityNavigator.finishAllExcept(TransferDetailActivity.class);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());

                        TransferApplicationActivity.this.finish();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        // On failure the detail and list screens are told to refresh, and this
                        // screen stays open for a retry.
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    }
                });
            } else {
                HttpClient.getInstance().create(TransferApi.class).turnBackClinicWithAssess(transfer, otherDocs, appointRecords, historyList).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleResult((Integer) o);
                    }

                    public void handleResult(@NonNull Integer obj) {

                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new CreateTransferBridgeActivity.CloseBridgeEvent());
                        EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                        ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                        TransferDetailActivity.launchTransferDetail(TransferApplicationActivity.this.getActivity(), obj, false, "", null, 1, false, transferType);
                        ActivityNavigator.finishAllExcept(TransferDetailActivity.class);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());

                        TransferApplicationActivity.this.finish();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    }
                });
            }

        } else if (clinicType == 1) {
            HttpClient.getInstance().create(DoctorRpcApi.class).createAddOrInhospTransferAppWithAssess(transfer, otherDocs,historyList).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object o) {
                    handleResult((Integer) o);
                }

                public void handleResult(Integer id) {
                    sendVoiceReminder(id);
                    LoadingDialog.dismiss();
                    EventBus.getDefault().post(new CreateTransferBridgeActivity.CloseBridgeEvent());
                    EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                    ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                    TransferDetailActivity.launchTransferDetail(TransferApplicationActivity.this.getActivity(), id, false, "", null, 1, false, transferType);
                    ActivityNavigator.finishAllExcept(TransferDetailActivity.class);
                    EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    TransferApplicationActivity.this.finish();
                }


                @Override
                public void onError(Throwable e) {
                    LoadingDialog.dismiss();
                    // Server codes from 600 to 999 show the server's message in a dialog; other
                    // coded errors show a generic toast, and errors of any other type only close
                    // the loading dialog.
                    if (e instanceof ExceptionHandle.ResponeThrowable) {
                        ExceptionHandle.ResponeThrowable exceptionHandle = (ExceptionHandle.ResponeThrowable) e;
                        if (exceptionHandle.code >= 600 && exceptionHandle.code < 1000) {
                            CustomDialog.showConfirm(TransferApplicationActivity.this, exceptionHandle.getMessage(), new ConfirmListener() {
                                @Override
                                public void confirminterface() {

                                }
                            });
                        } else {
                            ToastUtil.show("发起转诊失败，请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        } else {
            TransferSubmitRequest transferSubmitRequest = new TransferSubmitRequest(this, transfer, otherDocs, appointRecords, historyList);
            transferSubmitRequest.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int code, String msg) {
                    LoadingDialog.dismiss();
                }
            });
            transferSubmitRequest.setSuccessListener(requestCallback);
            transferSubmitRequest.send();
        }
    }

    /**
     * Asks the server which users to notify about the new transfer. voiceType 0 selects the to-do
     * audio action and any other value the check action. One chat command message goes to each
     * target, with the environment prefix added to both ids. An empty target list, an error or an
     * exception sends nothing.
     */
    private void sendVoiceReminder(int id) {
        // This call is not bound to the activity lifecycle, so it can complete after the screen
        // finishes.
        HttpClient.getInstance().create(DoctorRpcApi.class).findInfosForVoiceReminder(id, 0).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((VioceReminderDoctorList) o);
            }

            public void handleResult(VioceReminderDoctorList response) {
                try {
                    if (!CollectionUtils.isNotEmpty(response.targets)) {
                        return;
                    }
                    String action = "";
                    if (response.voiceType == 0) {
                        action = "Transfer_Do_PlayToDoAudio";
                    } else {
                        action = "Transfer_Do_PlayCheckAudio";
                    }
                    for (VioceReminderDoctorList.DoctorUrt urt : response.targets) {
                        EMMessage nmessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        EMCmdMessageBody body = new EMCmdMessageBody(action);
                        nmessage.addBody(body);
                        nmessage.setTo(EnvironmentConfig.environment.getChatIdPrefix() + urt.urt);
                        nmessage.setFrom(EnvironmentConfig.environment.getChatIdPrefix() + AppSession.getInstance().getLoginInfo().getBody().getId());
                        EMClient.getInstance().chatManager().sendMessage(nmessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Handles the request-based submit. A code of 200 posts the close events and reads the body as
     * the new transfer id to open its detail screen. The finally block finishes the screen and
     * records the success event even when the id can't be parsed. Codes of 600 and above show the
     * server message, and lower codes show a toast.
     */
    private ActionCallbacks.RequestSuccessListener requestCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                LoadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                if (jsonObject.getInt("code") == 200) {
                    EventBus.getDefault().post(new CreateTransferBridgeActivity.CloseBridgeEvent());
                    EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                    ToastUtil.show(getString(AppResources.Strings.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                    try {
                        ObjectMapper objectMapper = Config.jsonMapper;
                        BaseResponseBody baseResponseBody = objectMapper.readValue(responseInfo.result, BaseResponseBody.class);
                        int tranId = Integer.valueOf(baseResponseBody.getBody());
                        TransferDetailActivity.launchTransferDetail(TransferApplicationActivity.this.getActivity(), tranId, false, "", null, 1, false, transferType);
                        ActivityNavigator.finishAllExcept(TransferDetailActivity.class);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                        finish();
                    } catch (JsonParseException e1) {
                        e1.printStackTrace();

                    } catch (JsonMappingException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        finish();
                        Analytics.onEvent(TransferApplicationActivity.this, "NRD_Referral_success");
                    }
                } else {
                    JSONObject jsonObject1 = new JSONObject(responseInfo.result);
                    if (jsonObject1.getInt("code") >= 600) {
                        CustomDialog.showConfirm(TransferApplicationActivity.this, jsonObject1.getString("msg"), new ConfirmListener() {
                            @Override
                            public void confirminterface() {

                            }
                        });
                    } else {
                        ToastUtil.show("发起转诊失败，请稍后再试", Toast.LENGTH_SHORT);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void onEventMainThread(Integer busType) {
        // Business type 1001 reloads the user's own work addresses, without the no-place dialog.
        if (busType == 1001) {
            loadUnEmptyEmployment(false);
        }
    }

    /**
     * Runs once after the next layout pass, because the line count is only known then. Place text
     * over two lines makes the row wrap its content; one or two lines keep the fixed height.
     */
    private void adjustPlaceHeight(final TextView tv) {
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int lines = tv.getLineCount();
                if (lines > 2) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeClinicLayout
                            .getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    placeClinicLayout.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeClinicLayout
                            .getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelOffset(AppResources.Dimens.space_86);
                    placeClinicLayout.setLayoutParams(layoutParams);
                }

            }
        });

    }

    /**
     * Loads the receiving doctor's work addresses. An empty reply clears the place text, the slot
     * address and the selection, and shows the workplace dialog only when asked. Otherwise the
     * first address is applied. Failures are ignored.
     */
    private void loadUnEmptyEmployment(final boolean showHintDialog) {
        GetUnEmptyEmployment action = new GetUnEmptyEmployment();
        action.doctorId = appointSourceEvent.inDoctor.getDoctorId() + "";
        RequestHelper.request(action, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                EmploymentAddressList entities = (EmploymentAddressList) response;
                if (response == null || !CollectionUtils.isNotEmpty(entities.getAddressList())) {
                    placeView.setText("");
                    adjustPlaceHeight(placeView);
                    appointSourceEvent.inDoctorSource.setClinicAddr("");
                    selectedAddress = null;
                    if (showHintDialog) {
                        showNoClinicPlaceDialog();
                    }
                    return;
                }
                selectedAddress = entities;
                applyEmployment(selectedAddress);

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
            }
        });

    }

    private void showSourceLevel(AppointSource entity) {
        clinicTypeView.setText(entity.getSourceLevelText());
    }


    /**
     * Opens the full notice only when the notice row is visible and the last line of the text was
     * cut off with an ellipsis; a notice that fits is not opened.
     */
    private void showHospitalTip() {
        Layout layout = noticeTextView.getLayout();
        //如果广告未隐藏，并且有内容的时候，
        if (noticeLayout.getVisibility() == View.VISIBLE & layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if (ellipsisCount > 0) {
                    ARouter.getInstance().build("/appoint/hospitaltip").withString("text", noticeTextView.getText().toString()).navigation(getActivity());
                }
            }
        }
    }

    /**
     * While the editor is full, the parent is kept from intercepting so the editor scrolls;
     * lifting the finger releases the parent. Returning false lets the editor handle the touch as
     * usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchInterceptFlag) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    /**
     * Has no effect unless isOpen. A selected trigger with a non-zero id is used. Without a
     * default trigger, any selected id is used, even 0, and no selection leaves triggerId unset.
     * Otherwise defaultTriggerId is used. For example, a selected id of 0 with a default of 7
     * gives 7.
     */
    public static void applyTriggerToTransfer(Transfer transfer, GetTargetDoctorInfoResponse targetDoctorInfo, GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {
        if (targetDoctorInfo.isOpen) {

            if ((selectedTrigger != null && selectedTrigger.getTriggerId() != 0) || !targetDoctorInfo.haveDefaultTrigger) {
                if (selectedTrigger != null) {
                    transfer.triggerId = selectedTrigger.getTriggerId();
                }
            } else {
                transfer.triggerId = targetDoctorInfo.defaultTriggerId;
            }
        }
    }

    /**
     * Keeps only groups with a positive department and organ. It removes entries with an empty
     * room address from the response's own lists, skips groups left empty, and links each kept
     * entry to its group. For example, a group with addresses "A" and "" yields just "A".
     */
    public static ArrayList<AddressListEntity> toAddressList(Serializable response) {
        FindEmploymentListResponse resps = (FindEmploymentListResponse) response;
        ArrayList<AddressListEntity> addressEntities = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(resps)) {
            for (EmploymentAddressList resp : resps) {
                if (CollectionUtils.isNotEmpty(resp.getAddressList()) && resp.getDepartId() > 0
                        && resp.getOrganId() > 0) {
                    for (ListIterator<AddressListEntity> it = resp.getAddressList().listIterator(); it.hasNext(); ) {
                        AddressListEntity entity = it.next();
                        if (TextUtils.isEmpty(entity.getClinicRoomAddr())) {
                            it.remove();
                        }
                    }
                    if (resp.getAddressList().isEmpty()) {
                        continue;
                    }
                    for (AddressListEntity entity : resp.getAddressList()) {
                        addressEntities.add(entity);
                        entity.employmentAddressList = resp;
                    }
                }
            }
        }
        return addressEntities;
    }

    /**
     * Drops the follow template and shows the placeholder text with its last 12 characters in
     * grey; for a 20-character string that covers indexes 8 to 19.
     */
    private void resetTemplateText() {

        followModule = null;
        String content = getResources().getString(AppResources.Strings.ngr_appoint_trans_template_info);
        final SpannableString content_str = new SpannableString(content);
        content_str.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), content.length() - 12, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        followTemplateTextView.setText(content_str);
    }


    /**
     * Stores the picked template, shows its title with a delete button, and brings this screen
     * back to the top.
     */
    public void onEventMainThread(FollowModule followModule) {

        followTemplateDeleteImagebtn.setVisibility(View.VISIBLE);
        this.followModule = followModule;
        followTemplateTextView.setText(this.followModule.getTitle());
        ActivityNavigator.backTo(TransferApplicationActivity.class);

    }


    public void onEventMainThread(TransferFormHistoryActivity.CheckedFormsEvent event) {

        updateFormHistory(event.forms);
    }

    /**
     * The form row is visible only when forms are enabled and a patient is chosen. historyList is
     * replaced even by null, which clears the choice. A non-empty list shows its size in blue and
     * switches the row's icon.
     */
    private void updateFormHistory(ArrayList<GetHistoryList> historyList) {

        if (formEnabled && patient != null) {
            addFormLayout.setVisibility(View.VISIBLE);

        } else {
            addFormLayout.setVisibility(View.GONE);

        }
        this.historyList = historyList;
        if (CollectionUtils.isNotEmpty(historyList)) {
            selectFormTipView.setText("添加表单");
            formArrowView.setImageResource(AppResources.DrawableRes2.click);

            selectedFormCountView.setText(Html.fromHtml("已选择<font color=\"#0000ff\">" + historyList.size() + "</font>个表单"));

        }else {
            selectFormTipView.setText("添加表单(选填)");
            selectedFormCountView.setText("");
            formArrowView.setImageResource(AppResources.DrawableRes2.ngr_appoint_form_icon);
        }
    }
}
