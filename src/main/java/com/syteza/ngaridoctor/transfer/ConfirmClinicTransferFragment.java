/*
 * Lets the doctor who receives a clinic transfer confirm it. The doctor picks the receiving
 * doctor, a workplace address, a department, a price and source level, a clinic time and a message
 * for the patient. The fragment then checks the time with the server and sends the confirmed
 * Transfer. The transfer and patient come from the host ConfirmTransferActivity's detailModel.
 * Employment, address, department, price, template and notification results arrive through
 * EventBus onEventMainThread handlers and AppEventBus doctor listeners, and each one overwrites
 * the same fields that confirmTransfer later copies into the request. The views must exist before
 * the first employment load, because initViews starts that load and its callbacks write into those
 * views.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.NumberUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.RefreshTransferAction;
import com.syteza.ngaridoctor.action.SaveTemplateAction;
import com.syteza.ngaridoctor.action.SendTransferAction;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.customtimepicker.SZXWheelTime;
import com.syteza.ngaridoctor.customtimepicker.TimePicker;
import com.syteza.ngaridoctor.events.listener.DoctorEventListener; import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.select.SelectDoctorForTransHosActivity;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.syteza.ngaridoctor.transfer.listener.DocListChangedListener;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.Doctortemp;
import eh.entity.base.Organ;
import eh.entity.bus.AppointDepart;
import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CalendarFragment.DialogActionListener, so a calendar dialog can hand its chosen date
 * to onConfirm. That date goes through the same validation as the wheel pickers.
 */
public class ConfirmClinicTransferFragment extends SysFragment implements CalendarFragment.DialogActionListener {
    protected TextView textCounter;
    private DocListChangedListener transferTypeListener;
    private TextView placeText;
    private TextView sourceLevelText;
    private TextView doctorNameText;
    private TextView priceText;
    private TextView departmentText;
    private EditText conditionEdit;
    private Button saveButton;
    private SimpleDateFormat dateFormat;
    private TransferDetailModel detailModel;
    private LinearLayout timeLayout;
    private LinearLayout patientInfoLayout;
    private LinearLayout priceLayout;
    private LinearLayout departmentLayout;
    private TextView patientNameText;
    private TextView patientAttentionText;
    private LinearLayout transferTypeLayout;
    private TextView addTemplateText;
    private TextView chooseTemplateText;
    private TextView returnMessageTip;
    private ImageView clinicTypeArrow;
    private LinearLayout selectClinicLayout;
    private LinearLayout popupLayout;
    /**
     * Host activity, cast in onCreateView; it supplies detailModel, the transfer type listener,
     * organId and maxAppointDays.
     */
    private ConfirmTransferActivity confirmActivity;

    @Override
    protected void init(Object p) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-in doctor stays as the agreeing doctor. targetDoctor starts as that same
        // doctor and changes only when a newly chosen doctor's employment load returns addresses.
        loginDoctor = AppSession.doctor;
        targetDoctor = loginDoctor;
    }

    /**
     * Guards against adding a second pair of doctor listeners. onAttach sets it after subscribing
     * and onDetach clears it. Every subscription is bound to the DETACH event, so no pair outlives
     * the attachment.
     */
    private boolean doctorListenersSubscribed;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !doctorListenersSubscribed) {
            // Subscribes only when no pair is active. All of them are released on DETACH.
            doctorListenersSubscribed = true;
            AppEventBus.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
                @Override
                public void onDoctorEvent(DoctorEvent event) {

                    changeDoctor(event.mDoctor);
                }
            }, bindUntilEvent(FragmentEvent.DETACH));
            AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
                @Override
                public void onDoctorSelected(Doctor doctor) {

                    changeDoctor(doctor);
                }
            }, bindUntilEvent(FragmentEvent.DETACH));
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Registers this fragment on the default greenrobot bus, so the onEventMainThread
        // overloads below receive matching posts on the main thread until onDetach unregisters it.
        EventBus.getDefault().register(this);
        // A doctor chosen elsewhere, from either listener, goes through changeDoctor. That method
        // refuses team doctors and validates the employment before switching.
        AppEventBus.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {

                changeDoctor(event.mDoctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {

                changeDoctor(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
        doctorListenersSubscribed = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
        // Inflates with no parent, so layout params from a container are not applied to the root.
        View root = inflater.inflate(AppResources.LayoutRes.ngr_appoint_fragment_confirmclinictransfer, null);
        // The host must be a ConfirmTransferActivity; the cast fails for any other activity.
        confirmActivity = (ConfirmTransferActivity) getActivity();
        transferTypeListener = confirmActivity.getTransferTypeListener();
        detailModel = confirmActivity.detailModel;
        // Keeps the same Transfer object the activity holds, so values read from it here reflect
        // the activity's model.
        transfer = detailModel.transfer;

        appContext = getActivity().getApplicationContext();

        // This minute-precision pattern is shared with parseCalendar. selectedDate starts at the
        // current minute, so confirmTransfer has a fallback time even if no picker was used, e.g.
        // current minute plus ":00" seconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        selectedDate = dateFormat.format(new Date());
        currentTimeText = dateFormat.format(new Date());
        // initViews must run before the keyboard is hidden, because it binds conditionEdit, whose
        // window token is used next.
        initViews(root);
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(conditionEdit.getWindowToken(), 0);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Trigger info starts with the logged-in doctor's id, and it is reloaded once a new
        // doctor's employment load succeeds. updateRequestUi needs getView(), which is only set once onCreateView has
        // returned.
        loadTargetDoctorInfo(AppSession.doctorId);
        updateRequestUi();
    }

    /**
     * Appends the chosen template's text to whatever is already typed and moves the cursor to the
     * end. The 500-character watcher still applies, so a long template is cut off.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        final Doctortemp template = event.getTemplate();
        final String text = this.conditionEdit.getText().toString();
        this.conditionEdit.setText(text + template.getTempText());
        this.conditionEdit.setSelection(this.conditionEdit.length());

    }

    /**
     * Asks the server for the trigger options of the given doctor. The trigger type follows the
     * transfer: type 3 sends the remote outpatient trigger, anything else the outpatient one. Type
     * 1 with a non-empty requestMpi overrides both with the special patient appointment trigger,
     * e.g. type 1 with an empty requestMpi stays outpatient. A failure is ignored, leaving
     * targetDoctorInfo and the row's visibility as they were.
     */
    private void loadTargetDoctorInfo(String doctorId) {
        GetTargetDoctorInfo getTargetDoctorInfo = new GetTargetDoctorInfo();
        getTargetDoctorInfo.doctrerId = doctorId;
        getTargetDoctorInfo.triggerType = transfer.getTransferType() == 3 ? "remoteOutpatientTransfer" : "outpatientTransfer";
        if (transfer.getTransferType() == 1 && !StringUtils.isEmpty(transfer.getRequestMpi()))
            getTargetDoctorInfo.triggerType = "specialPatientAppoint";
        RequestHelper.request(getTargetDoctorInfo, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable entity) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) entity;
                // The patient-type row and its divider show only when the response has both
                // disPlay and isOpen set; either flag false hides them.
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    getView().findViewById(AppResources.IdRes2.layout_select_patientType).setVisibility(View.VISIBLE);
                    getView().findViewById(AppResources.IdRes2.line_patient).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(AppResources.IdRes2.layout_select_patientType).setVisibility(View.GONE);
                    getView().findViewById(AppResources.IdRes2.line_patient).setVisibility(View.GONE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });


    }

    /**
     * Null until a trigger response arrives, and reset to null when the receiving doctor switches.
     * confirmTransfer and applyTrigger treat null as "no trigger rules".
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;
    ArrayList<String> ruleStrings;
    TextView selectedTypeText;

    /**
     * Builds the rule strings in triggerList order, so a dialog position maps back to the same
     * triggerList index. Nothing opens when no response has arrived yet or the list is empty.
     */
    private void showTriggerSelection() {
        if (targetDoctorInfo == null) return;
        ruleStrings = null;
        if (CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
            ruleStrings = new ArrayList<>();
            int len = targetDoctorInfo.triggerList.size();
            for (int i = 0; i < len; i++) {
                GetTargetDoctorInfoResponse.TriggerListEntity info = targetDoctorInfo.triggerList.get(i);
                ruleStrings.add(info.getRuleString());
            }
        }
        if (ruleStrings != null) {
            showTriggerDialog(ruleStrings);
        }


    }

    /**
     * Kept in a field so the item click handler can dismiss the dialog it belongs to.
     */
    Dialog triggerDialog;

    private void showTriggerDialog(ArrayList<String> strings) {
        triggerDialog = new TriggerTipDialog().build(targetDoctorInfo.tipText,
                getActivity(), strings, new BaseRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, final int position, Object item) {
                        selectTrigger(v, position, (String) item);
                    }

                    /**
                     * 选择患者问题
                     */
                    public void selectTrigger(View v, final int position, String trigger) {
                        triggerDialog.dismiss();
                        // position is valid for triggerList because ruleStrings was built from it
                        // one-to-one in the same order.
                        selectedTrigger = targetDoctorInfo.triggerList.get(position);
                        selectedTypeText.setText(selectedTrigger.getRuleString());

                    }

                });


        triggerDialog.show();
    }

    /**
     * Null until the doctor picks a rule, and cleared again when the receiving doctor changes.
     * While the trigger is open and displayed, confirmTransfer refuses to send with this still
     * null.
     */
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener goes on here rather than in initViews because getView() returns the
        // inflated root only after onCreateView has returned.
        getView().findViewById(AppResources.IdRes2.layout_select_patientType).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                showTriggerSelection();
            }
        });

    }

    /**
     * Loads the employment of the pending candidate if there is one, otherwise of the current
     * target doctor. A null result or an empty address list shows the workplace tip and returns
     * early. In that case targetDoctor is unchanged and pendingDoctor stays set, so isSameDoctor
     * still judges the candidate.
     */
    private void loadEmploymentInfo() {
        GetUnEmptyEmployment getUnEmptyEmployment = new GetUnEmptyEmployment();
        if (pendingDoctor != null) {
            getUnEmptyEmployment.doctorId = String.valueOf(pendingDoctor.getDoctorId());

        } else {
            getUnEmptyEmployment.doctorId = String.valueOf(targetDoctor.getDoctorId());
        }

        RequestHelper.request(getUnEmptyEmployment, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable entity) {
                if (entity == null) {
                    checkEmployment(true);
                    return;
                }
                EmploymentAddressList employment = (EmploymentAddressList) entity;

                if (!CollectionUtils.isNotEmpty(employment.getAddressList())) {
                    checkEmployment(true);
                    return;
                } else {
                    // Only here does a candidate become the target. The old trigger choice and
                    // info are cleared and trigger info is reloaded for the new doctor, because
                    // trigger rules belong to the receiving doctor.
                    if (pendingDoctor != null) {
                        targetDoctor = pendingDoctor;
                        pendingDoctor = null;
                        selectedTypeText.setText("");
                        targetDoctorInfo = null;
                        selectedTrigger = null;
                        loadTargetDoctorInfo(String.valueOf(targetDoctor.doctorId));
                    }

                }
                // Runs only on success with addresses. It shows the target doctor's name and may
                // navigate back, unless the 1001 notification has already arrived.
                checkEmployment(false);
                departmentText.setText(employment.getDepartText());
                // organId feeds department selection, employmentId feeds the price screen, and the
                // confirm ids go into the Transfer built by confirmTransfer.
                organId = employment.getOrganId();
                employmentId = employment.getEmploymentId();
                confirmOrganId = employment.getOrganId();
                confirmDepartId = employment.getDepartId();

                // Reached only with a non-empty list, so the first address supplies the place,
                // price, source level and department. Its department name replaces the
                // employment-level text set just above.
                if (CollectionUtils.isNotEmpty(employment.getAddressList())) {
                    EmploymentAddressList.AddressListEntity addressList = employment.getAddressList().get(0);
                    // Joins organ text and room address with a space, e.g. organ "A" and room "3F"
                    // give "A 3F". A non-empty placeText is what later unlocks the click actions.
                    String place = employment.getOrganText() + " " + addressList.getClinicRoomAddr();
                    placeText.setText(place);
                    sourceLevelText.setText(addressList.getSourceLevelText());
                    priceText.setText("¥" + NumberUtils.format(addressList.getPrice()));
                    departmentText.setText(addressList.getAppointDepartName());
                    clinicPrice = addressList.getPrice();
                    sourceLevel = addressList.getSourceLevel();
                    appointDepartId = addressList.getAppointDepartCode();
                }

            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });


    }

    /**
     * Binds every view and routes the clickable ones through mNoDoubleClickListener; onClick below
     * handles these ids. It ends by starting the employment load, so the views it fills must
     * already be bound.
     */
    private void initViews(View root) {
        patientAttentionText = (TextView) root.findViewById(AppResources.IdRes2.tv_patient_attention);
        clinicTypeArrow = (ImageView) root.findViewById(AppResources.IdRes2.imgclinictypejiantou);
        returnMessageTip = (TextView) root.findViewById(AppResources.IdRes2.lblreturnmessagetip);
        addTemplateText = (TextView) root.findViewById(AppResources.IdRes2.lbladdtemplate);
        addTemplateText.setOnClickListener(mNoDoubleClickListener);
        chooseTemplateText = (TextView) root.findViewById(AppResources.IdRes2.lblchoosetemplate);
        chooseTemplateText.setOnClickListener(mNoDoubleClickListener);
        departmentLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.lldepartment);
        departmentLayout.setOnClickListener(mNoDoubleClickListener);
        priceLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.llprice);
        priceLayout.setOnClickListener(mNoDoubleClickListener);
        timeLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.lltime);
        timeLayout.setOnClickListener(mNoDoubleClickListener);
        doctorNameText = (TextView) root.findViewById(AppResources.IdRes2.tv_doctorName);
        selectClinicLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.ll_selectclinic);
        selectClinicLayout.setOnClickListener(mNoDoubleClickListener);
        priceText = (TextView) root.findViewById(AppResources.IdRes2.lblclinicprice);
        placeText = (TextView) root.findViewById(AppResources.IdRes2.lblplace);
        sourceLevelText = (TextView) root.findViewById(AppResources.IdRes2.lblsourceLevelText);
        departmentText = (TextView) root.findViewById(AppResources.IdRes2.lblappointDepartName);
        conditionEdit = (EditText) root.findViewById(AppResources.IdRes2.edtpatientcondition);
        clinicTimeText = (TextView) root.findViewById(AppResources.IdRes2.tv_time);
        saveButton = (Button) root.findViewById(AppResources.IdRes2.btn_save);
        saveButton.setOnClickListener(mNoDoubleClickListener);
        textCounter = (TextView) root.findViewById(AppResources.IdRes2.lbltextnumber);
        conditionEdit.clearFocus();
        selectedTypeText = (TextView) root.findViewById(AppResources.IdRes2.tv_selected_type);
        patientInfoLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.ll_patient_info);
        patientInfoLayout.setOnClickListener(mNoDoubleClickListener);
        patientNameText = (TextView) root.findViewById(AppResources.IdRes2.tv_patient_name);
        conditionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the message at 500 characters. The truncating setText fires this callback
                // again with exactly 500, which then runs the counter logic normally. E.g. pasting
                // to 520 characters cuts to 500, shows the toast and leaves a red "0".
                if (s.length() > 500) {
                    CharSequence newText = s.subSequence(0, 500);
                    conditionEdit.setText(newText);
                    conditionEdit.setSelection(newText.length());
                    ToastHolder.ToastUtil.show("留言不要超过500字");
                }
                // Remaining characters decide the counter. It is hidden above 50 and shown at 50
                // or fewer, in red at 10 or fewer. E.g. 455 typed leaves 45, shown in the
                // secondary color; 492 typed leaves 8, shown in red.
                int count1 = 500 - conditionEdit.getText().toString().length();
                textCounter.setText(count1 + "");
                if (count1 <= 50) {
                    textCounter.setVisibility(View.VISIBLE);
                } else {
                    textCounter.setVisibility(View.INVISIBLE);
                }
                if (count1 <= 10) {
                    textCounter.setTextColor(getActivity().getResources().getColor(AppResources.Colors.red));
                } else {
                    textCounter.setTextColor(getActivity().getResources().getColor(AppResources.Colors.ngr_textColorSecondary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        transferTypeLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.ll_TransferType);
        transferTypeLayout.setOnClickListener(mNoDoubleClickListener);
        // At this point targetDoctor is still the logged-in doctor set in onCreate.
        doctorNameText.setText(targetDoctor.getName());
        root.findViewById(AppResources.IdRes2.ll_confirm_doctor).setOnClickListener(mNoDoubleClickListener);
        loadEmploymentInfo();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the refresh request is sent again whenever the fragment becomes
        // visible anew.
        updateView();
    }

    /**
     * 界面
     */
    private void updateView() {
        // A non-empty requestMpi marks a patient-originated request. It locks the transfer type,
        // hides its arrow, switches the hint and note to patient messaging and sets hasRequestMpi,
        // which makes pickTime use the half-day picker.
        transferId = transfer.getTransferId();
        requestMpi = transfer.getRequestMpi();
        patientNameText.setText(detailModel.patient.getPatientName());
        if (!StringUtils.isEmpty(requestMpi)) {
            hasRequestMpi = true;
            transferTypeLayout.setEnabled(false);
            transferTypeLayout.setClickable(false);
            returnMessageTip.setText(AppResources.Strings.ngr_appoint_zhuanzhen_givepatientmessage);
            clinicTypeArrow.setVisibility(View.INVISIBLE);
            conditionEdit.setHint("如有需要请给患者留言");
            patientAttentionText.setVisibility(View.VISIBLE);

        } else {
            patientAttentionText.setVisibility(View.GONE);
        }

        /**
         * 刷新申请
         */
        RefreshTransferAction refreshTransferAction = new RefreshTransferAction(getActivity(), transferId,
                Integer.parseInt(AppSession.doctorId));
        refreshTransferAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
            }
        });
        refreshTransferAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int retCode = json.getInt("code");
                    if (retCode == 200) {// 刷新成功
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshTransferAction.execute();
    }

    /**
     * Shows the transfer-type chooser in a titleless dialog. Only the second button reports a
     * change, as type 2 through the activity's listener; the other two buttons only close the
     * dialog.
     */
    private void showTransferTypePopup() {
        View root = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.ngr_appoint_item_popupwindows, null);
        popupDialog = new CustomDialog.AlertDialogBuilder(getActivity(),AppResources.Styles.Herily_Theme_Dialog_Alert).create();
        popupDialog.setView(root);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.show();
        popupLayout = (LinearLayout) root.findViewById(AppResources.IdRes2.ll_popup);
        Button clinicTransferBtn = (Button) root.findViewById(AppResources.IdRes2.btnclinictransfer);
        Button inTransferBtn = (Button) root.findViewById(AppResources.IdRes2.btnintransfer);
        Button remoteTransferBtn = (Button) root.findViewById(AppResources.IdRes2.btnremotetransfer);
        clinicTransferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        inTransferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transferTypeListener != null) {
                    transferTypeListener.onTransferTypeChanged(2);
                }
                popupDialog.dismiss();
            }
        });

        remoteTransferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Dispatches clicks by view id. Every action that depends on a workplace first requires
     * placeText to be non-empty. Otherwise it shows the workplace tip, worded for the logged-in
     * doctor or for another doctor according to isSameDoctor.
     */
    @Override
    public void onClick(View v) {
        int vi = v.getId();
        if (vi == AppResources.IdRes2.ll_TransferType) {
            showTransferTypePopup();
        } else if (vi == AppResources.IdRes2.ll_selectclinic) {

            if (StringUtils.isEmpty(placeText.getText().toString())) {
                showWorkplaceTip(isSameDoctor());
                return;
            }

            // Opens the clinic address selector for the target doctor. onEventMainThread for
            // AddressListEntity is where an address event updates this screen.
            ARouter.getInstance().build("/select/clinicaddress")
                    .withInt("KEY_DATA_INTEGER", targetDoctor.doctorId.intValue())
                    .withBoolean("KEY_DATA_BOOLEN", true)
                    .navigation(getActivity());

        } else if (vi == AppResources.IdRes2.lldepartment) {
            if (StringUtils.isEmpty(placeText.getText().toString())) {
                showWorkplaceTip(isSameDoctor());
                return;
            }

            openDepartmentSelect();

        } else if (vi == AppResources.IdRes2.btn_save) {
            if (StringUtils.isEmpty(placeText.getText().toString())) {
                showWorkplaceTip(isSameDoctor());
                return;
            }
            confirmTransfer();

        } else if (vi == AppResources.IdRes2.lltime) {
            // Hides the keyboard before any picker can open over the message field.
            mActivity.hideSoftKeyBoard();
            if (StringUtils.isEmpty(placeText.getText().toString())) {
                showWorkplaceTip(isSameDoctor());
                return;
            }
            pickTime();

        } else if (vi == AppResources.IdRes2.llprice) {
            if (StringUtils.isEmpty(placeText.getText().toString())) {
                showWorkplaceTip(isSameDoctor());
                return;
            }
            openPriceActivity();

        } else if (vi == AppResources.IdRes2.lbladdtemplate) {
            saveTemplate();

        } else if (vi == AppResources.IdRes2.lblchoosetemplate) {
            chooseTemplate();

        } else if (vi == AppResources.IdRes2.ll_patient_info) {
            // Before opening the patient confirmation screen, fetches the patient's mobile, ID
            // card and certificate and copies them onto the shared patient model. The call is tied
            // to DESTROY, and errors leave the model unchanged and open nothing.
            HttpClient.getInstance().create(TransferApi.class)
                    .getSensitiveByMpiId(detailModel.patient.getMpiId())
                    .compose(RxTransformers.<Patient>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new ResponseObserver<Patient>() {
                        @Override
                        public void onNext(Patient patient) {
                            detailModel.patient.setMobile(patient.getMobile());
                            detailModel.patient.idcard = patient.idcard;
                            detailModel.patient.certificate = patient.certificate;
                            PatientConfirmNewActivity.startWithFlags(getActivity(), detailModel.patient, true, false);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else if (vi == AppResources.IdRes2.ll_confirm_doctor) {
            // Opens doctor selection scoped to the logged-in doctor's organ, with transferCenter
            // set to -1.
            Organ organ = new Organ();
            organ.transferCenter = -1;
            organ.organId = AppSession.doctor.organ;
            SelectDoctorForTransHosActivity.start(getActivity(), organ);
        }


    }

    /**
     * 时间选择
     */
    private void pickTime() {
        // Patient-originated requests book by half day; all others pick an exact date and time.
        if (hasRequestMpi) {
            showTimeSlotPicker();
        } else {
            showDatePicker();
        }

    }

    /**
     * 科室选择
     */
    private void openDepartmentSelect() {
        // organId comes from the last employment load or address event, so departments are listed
        // for the currently chosen organ.
        ARouter.getInstance().build("/settings/selectdepartments").withInt("organId", organId).navigation(getActivity());



    }


    /**
     * 保存留言模板
     */
    private void saveTemplate() {
        if (StringUtils.isEmpty(conditionEdit.getText().toString())) {
            ToastHolder.ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_pleaseinputtemptecontent), Toast.LENGTH_SHORT);
            return;
        }
        // Saves the current message as a template of type "1", the same type chooseTemplate lists.
        // Empty text is refused before any request.
        SaveTemplateAction action = new SaveTemplateAction(getActivity(), Integer.parseInt(AppSession.doctorId), "1",
                conditionEdit.getText().toString());
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastHolder.ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_consultation_baocunshibai), Toast.LENGTH_SHORT);
            }
        });
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ToastHolder.ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_consultation_baocunchenggong), Toast.LENGTH_SHORT);

            }
        });
        action.execute();
    }

    /**
     * 选择留言模板
     */
    private void chooseTemplate() {

        // A template chosen there reaches this fragment as a TemplateEvent and is appended by its
        // handler.
        DoctorTemplateListActivity.start(getActivity(), "1");

    }

    /**
     * 选择价格
     */
    private void openPriceActivity() {
        // The price screen gets the current employment and source level. onEventMainThread(String)
        // is the handler that applies a sourcelevel/price JSON result.
        Intent intent = new Intent(getActivity(), TransferClinicPriceActivity.class);
        intent.putExtra("employmentId", employmentId);
        intent.putExtra("sourceLevel", sourceLevel);
        startActivity(intent);
    }


    private Transfer transfer;
    private AlertDialog popupDialog;

    private Integer confirmOrganId;
    private Integer confirmDepartId;
    private Doctor loginDoctor;

    private CustomDialog.AlertDialogBuilder tipDialog;
    private String returnMessage;
    /**
     * Time string sent to the server, with seconds. It is set by the half-day picker or by the
     * fallback in confirmTransfer, and emptied by clearClinicTime after a rejected or failed send.
     */
    private String clinicTime;
    private String clinicAddress;
    private Integer sourceLevel;
    private Double clinicPrice;
    private String appointDepartId;

    private boolean hasRequestMpi;

    private Integer transferId;

    /**
     * Constant result type sent with every confirmation.
     */
    private Integer transferResultType = 1;

    private String requestMpi = null;

    private String currentTimeText;

    /**
     * Milliseconds from now to the chosen time. Zero or less is rejected as past by
     * checkTimeValid.
     */
    private long appointDelayMillis;

    private Context appContext;

    /**
     * Last valid half-day pick. It survives clearClinicTime, so confirmTransfer can rebuild
     * clinicTime from it.
     */
    private String pickedClinicTime;

    protected TextView clinicTimeText;
    /**
     * Wheel index of the last half-day pick, where 0 is morning, 1 is afternoon and 2 is night; it
     * preselects the wheel. The server period computed in confirmTransfer uses other numbers.
     */
    private int clinicPeriod = 0;

    /**
     * 确认接诊转诊申请
     */
    private void confirmTransfer() {
        // Checks, in order and stopping at the first failure: workplace set, clinic time shown,
        // message present for patient requests, and trigger chosen when required. Then it builds
        // the Transfer, asks the server whether the time is available and sends the Transfer.
        if (StringUtils.isEmpty(placeText.getText().toString())) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_youmustsetworkplacefirst))
                    .setNegativeButton(getActivity().getString(AppResources.Strings.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());

                            dialog.dismiss();
                        }
                    }).create().show();

            return;
        }
        // clinicTimeText is filled only when checkTimeValid accepts a pick, so an empty label
        // means no valid time yet.
        if (StringUtils.isEmpty(clinicTimeText.getText().toString())) {
            CustomDialog.showConfirm(getActivity(), getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_pleasesetclinictime), new ConfirmListener() {
                @Override
                public void confirminterface() {
                    pickTime();
                }
            });

            return;
        }

        if (!StringUtils.isEmpty(requestMpi) && TextUtils.isEmpty(conditionEdit.getText().toString())) {
            CustomDialog.showConfirm(getActivity(), "请给患者留言吧", new ConfirmListener() {
                @Override
                public void confirminterface() {
                    conditionEdit.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            return;
        }
        // A trigger choice is required only when the response is both open and displayed; with no
        // response loaded this check passes.
        if (targetDoctorInfo != null && targetDoctorInfo.isOpen && targetDoctorInfo.disPlay && selectedTrigger == null) {
            //必须选择患者情况
            ToastHolder.ToastUtil.show("请选择符合患者的情况");
            return;
        }
        final Transfer tra = new Transfer();
        returnMessage = conditionEdit.getText().toString();
        tra.setTransferId(transferId);
        tra.setMpiId(transfer.getMpiId());
        // The logged-in doctor agrees, while the confirm doctor set below is targetDoctor, which
        // can be a different doctor.
        tra.setAgreeDoctor(loginDoctor.doctorId);
        tra.setTransferResultType(transferResultType);
        tra.ifCreateFollowPlan = true;
        applyTrigger(tra, targetDoctorInfo,selectedTrigger);
        // Keeps an existing clinicTime; otherwise it uses the last half-day pick, otherwise
        // selectedDate plus ":00". E.g. a date-picker choice "yyyy-MM-dd 14:30" is sent as
        // "yyyy-MM-dd 14:30:00".
        if (StringUtils.isEmpty(clinicTime)) {
            if (!StringUtils.isEmpty(pickedClinicTime)) {
                clinicTime = pickedClinicTime;
            } else {
                clinicTime = selectedDate+":00";
            }

        }
        clinicAddress = placeText.getText().toString();
        tra.setConfirmOrgan(confirmOrganId);
        tra.setTransferStatus(1);
        tra.setConfirmDepart(confirmDepartId);
        tra.setConfirmDoctor(targetDoctor.doctorId);
        tra.setConfirmClinicTime(clinicTime);
        tra.setConfirmClinicAddr(clinicAddress);
        tra.setReturnMess(returnMessage);
        tra.setClinicPrice(clinicPrice);
        tra.setSourceLevel(sourceLevel);
        tra.setAppointDepartId(appointDepartId);


        LoadingDialog.showWithMessage(getActivity(), getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
        // This local value shadows the picker-index field. It is derived from the fixed clock of a
        // half-day pick, and only for patient requests: 23:59:59 gives 3, 11:59:59 gives 1,
        // 18:00:00 gives 2. Anything else, or a non-patient request, stays null. E.g. a night pick
        // has wheel index 2 but sends 3.
        Integer clinicPeriod = null;
        if (!StringUtils.isEmpty(this.requestMpi)) {
            if (this.clinicTime.contains("23:59:59")) {
                clinicPeriod = 3;
            } else if (this.clinicTime.contains("11:59:59")) {
                clinicPeriod = 1;
            } else if (this.clinicTime.contains("18:00:00")) {
                clinicPeriod = 2;
            }
        }
        LoadingDialog.show(getActivity());
        // Any successful reply sends the Transfer, whatever the Boolean says. Code 608 asks the
        // doctor to pick again, which clears clinicTime first, or to send anyway. Other coded
        // errors send anyway. An error without a code only closes the loading dialog.
        HttpClient.getInstance().create(DoctorRpcApi.class).canChooseThisTimeAdd(targetDoctor.doctorId.intValue(), clinicPeriod, this.clinicTime, confirmOrganId).compose(RxTransformers.<Boolean>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new ResponseObserver<Boolean>() {

            @Override
            public void onNext(Boolean aBoolean) {
                LoadingDialog.dismiss();
                sendTransfer(tra);

            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                if (e instanceof ExceptionHandle.ResponeThrowable) {

                    ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                    if (responeThrowable.code == 608) {
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                        builder.setTitle("就诊时间确认");
                        builder.setMessage(responeThrowable.getMessage());
                        builder.setPositiveButton(Html.fromHtml("<font color=\"#476df7\">重新选择</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();
                                clearClinicTime();
                                pickTime();
                            }
                        });
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendTransfer(tra);
                            }
                        });
                        builder.create().show();
                    } else {
                        sendTransfer(tra);
                    }

                }

            }
        });

    }

    /**
     * Emptying clinicTime makes the next confirm re-derive it, and makes getInitialCalendar fall
     * back to the shown label.
     */
    private void clearClinicTime() {
        this.clinicTime = "";
    }

    /**
     * Both outcomes go to the shared callbacks below, which close the loading dialog shown here.
     */
    private void sendTransfer(Transfer tra) {
        LoadingDialog.show(getActivity());
        SendTransferAction sendTransferAction = new SendTransferAction(getActivity(), tra);
        sendTransferAction.setSuccessListener(successCallback);
        sendTransferAction.setFailCallback(failCallback);
        sendTransferAction.execute();
    }

    /**
     * 请求失败回调
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
            EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
            EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
            LoadingDialog.dismiss();
            clearClinicTime();
        }
    };

    /**
     * 请求成功回调
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
            EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
            LoadingDialog.dismiss();

            // Success is detected by looking for the literal "code":200 text in the raw body, and
            // then the transfer screens are closed. Otherwise the code is parsed: 600 or above
            // shows the server's msg, e.g. 609 with a msg shows that msg, while 500 shows nothing.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ActivityNavigator.finishActivities(TransferDetailActivity.class, ConfirmTransferActivity.class);
                ActivityNavigator.finishActivity(ConfirmTransferActivity.class);
                ToastHolder.ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_confirmzhuanzhen), Toast.LENGTH_SHORT);
            } else {
                try {
                    clearClinicTime();
                    JSONObject json = new JSONObject(responseInfo.result);
                    int retCode = json.getInt("code");
                    if (retCode >= 600) {
                        CustomDialog.showConfirm(getActivity(), json.getString("msg"), new ConfirmListener() {
                            @Override
                            public void confirminterface() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 选择出诊地点
     */
    public void onEventMainThread(EmploymentAddressList.AddressListEntity p) {
        EmploymentAddressList employment = p.employmentAddressList;
        placeText.setText(employment.getOrganText() + p.getClinicRoomAddr());
        organId = p.employmentAddressList.getOrganId();
        if (confirmActivity.organId == organId) {
            confirmActivity.refreshOrgan();
        }
        sourceLevelText.setText(p.getSourceLevelText());
        priceText.setText("¥" + NumberUtils.format(p.getPrice()));
        departmentText.setText(p.getAppointDepartName());
        confirmDepartId = employment.getDepartId();
        confirmOrganId = employment.getOrganId();
        clinicPrice = p.getPrice();
        sourceLevel = p.getSourceLevel();
        appointDepartId = p.getAppointDepartCode();
        employmentId = p.employmentAddressList.getEmploymentId();
    }

    /**
     * Only the department name and code change; confirmDepartId keeps the employment's department.
     */
    public void onEventMainThread(AppointDepart appointDepart) {
        if (appointDepart != null) {
            departmentText.setText(appointDepart.getAppointDepartName());
            appointDepartId = appointDepart.getAppointDepartCode() + "";
        }
    }

    private int employmentId;

    /**
     * Every String posted on the default bus reaches this handler, so the string is read as JSON
     * with sourcelevel and price keys. Source levels 1 to 3 map to their labels; any other level
     * keeps the old label but still updates the price. A string that is not JSON only prints the
     * exception.
     */
    public void onEventMainThread(String str) {
        JSONObject json = null;
        try {
            if (str != null) {
                json = new JSONObject(str);
            }
            sourceLevel = json.getInt("sourcelevel");
            clinicPrice = json.getDouble("price");
            if (sourceLevel == 1) {
                sourceLevelText.setText(getActivity().getString(AppResources.Strings.ngr_appoint_normal_clinic));
            } else if (sourceLevel == 2) {
                sourceLevelText.setText(getActivity().getString(AppResources.Strings.ngr_appoint_clinic_profession));
            } else if (sourceLevel == 3) {
                sourceLevelText.setText(getActivity().getString(AppResources.Strings.ngr_appoint_clinic_private));
            }
            priceText.setText("¥" + NumberUtils.format(clinicPrice));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks year, month, day, hour and minute, without seconds, starting from getInitialCalendar.
     * A rejected pick restores the previous selectedDate, and the label keeps its last valid
     * value.
     */
    private void showDatePicker() {
        new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String previousDate = selectedDate;
                setSelectedDate(date);
                boolean isValid = checkTimeValid(appointDelayMillis);
                if (!isValid) {
                    selectedDate = previousDate;
                    return;
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setDate(getInitialCalendar())
                .build().show();
    }

    /**
     * Prefers the pending clinicTime, then the shown label, then now. Parsing uses the minute
     * pattern, which reads the leading "yyyy-MM-dd HH:mm" of a seconds string. A label ending in a
     * half-day word does not match that pattern, so parseCalendar falls back to the current time.
     */
    private Calendar getInitialCalendar() {
        if(!StringUtils.isEmpty(clinicTime)){
            return parseCalendar(clinicTime);
        }else {
            if(StringUtils.isEmpty(clinicTimeText.getText().toString())){
                return Calendar.getInstance();
            }
            return parseCalendar(clinicTimeText.getText().toString());
        }

    }

    /**
     * Returns the current time when the text does not parse, so callers always get a calendar.
     */
    private Calendar parseCalendar(String strDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(strDate);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;

    }

    /**
     * Stores the pick at minute precision, and its distance from now for checkTimeValid.
     */
    private void setSelectedDate(Date date) {
        selectedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        this.appointDelayMillis = date.getTime() - System.currentTimeMillis();
    }

    /**
     * Rejects past times, then days beyond the activity's maxAppointDays. The second check parses
     * only the date part of selectedDate, as midnight, and compares it with now plus that many
     * days at the current clock time. E.g. with 40 days, midnight of day 40 is earlier than that
     * limit and is allowed, while day 41 is rejected. Only a pick that passes reaches the label.
     */
    private boolean checkTimeValid(long appointDelayMillis) {
        if (appointDelayMillis <= 0) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_jiuzhentimemaxnowtime));
            builder.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();


                }
            });
            builder.show();
            return false;
        }
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, confirmActivity.maxAppointDays);
        if (date.getTime() > calendar.getTime().getTime()) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setMessage(String.format(getActivity().getResources().getString(AppResources.Strings.ngr_appoint_zhuanzhen_jiuzhentimeminnowtimefourtyday),confirmActivity. maxAppointDays));
            builder.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                }
            });
            builder.show();
            return false;
        }
        clinicTimeText.setText(selectedDate);
        return true;
    }

    private String selectedDate;
    private int organId;

    /**
     * The logged-in doctor is offered a shortcut to their workplace settings. Another doctor gets
     * a plain notice that the doctor cannot receive transfers without a workplace and should be
     * replaced. Both dialogs attach to the activity currently in front.
     */
    private void showWorkplaceTip(boolean isCurrentDoctor) {
        if (isCurrentDoctor) {
            tipDialog = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
            tipDialog.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_youmustsetworkplacefirst));
            tipDialog.setNegativeButton(getActivity().getString(AppResources.Strings.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            tipDialog.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());


                }
            }).create().show();
        } else {
            tipDialog = new CustomDialog.AlertDialogBuilder(ActivityNavigator.getCurrentActivity());
            tipDialog.setMessage("该医生的执业点没有填写，不可以接收转诊信息，请更换接诊医生");
            tipDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Returns 0 for unparsable text, which makes the derived delay negative, so checkTimeValid
     * rejects it as past.
     */
    private long parseTimeMillis(String clinicTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = sdf.parse(clinicTime);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onCancel(AlertDialog alertDialog) {
        alertDialog.dismiss();
    }

    /**
     * The calendar dialog passes its date under "RecordDate". It gets the same validation as the
     * date picker, and the label changes only if that validation passes.
     */
    @Override
    public void onConfirm(AlertDialog alertDialog, Bundle params) {
        Date date = (Date) params.getSerializable("RecordDate");
        alertDialog.dismiss();
        setSelectedDate(date);
        checkTimeValid(appointDelayMillis);
    }


    /**
     * Does nothing when there is no response or the trigger is not open. A selected trigger with a
     * non-zero id, or no default trigger, uses the selection if present. A missing selection or id
     * 0, when a default exists, sends defaultTriggerId. E.g. default present and id 0 gives the
     * default; no default and no selection leaves triggerId untouched.
     */
    public static void applyTrigger(Transfer transfer, GetTargetDoctorInfoResponse targetDoctorInfoResponse, GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {
        if (targetDoctorInfoResponse == null) return;
        if (targetDoctorInfoResponse.isOpen) {
            if (selectedTrigger != null && selectedTrigger.getTriggerId() != 0 || !targetDoctorInfoResponse.haveDefaultTrigger) {
                if (selectedTrigger != null) {
                    transfer.triggerId = selectedTrigger.getTriggerId();
                }
            } else {
                //有默认选项 传triggerId
                transfer.triggerId = targetDoctorInfoResponse.defaultTriggerId;
            }
        }
    }

    /**
     * Picks a date plus morning, afternoon or night. The period becomes a fixed server clock and a
     * display suffix on selectedDate, e.g. afternoon becomes "yyyy-MM-dd 18:00:00". The delay is
     * recomputed from that clock, so a morning pick after noon today is rejected as past. All
     * three time fields are then restored.
     */
    private void showTimeSlotPicker() {
        TimePicker.Builder builder = new TimePicker.Builder(getActivity(), new TimePicker.TimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v, SZXWheelTime.SZX szx) {
                String previousDate = selectedDate;
                String previousClinicTime = clinicTime;
                String previousPickedTime = pickedClinicTime;
                selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                appointDelayMillis = date.getTime() - System.currentTimeMillis();
                if (szx == SZXWheelTime.SZX.NIGHT) {

                    clinicPeriod = 2;
                    clinicTime = selectedDate + " 23:59:59";
                    selectedDate += " 晚上";

                } else if (szx == SZXWheelTime.SZX.MORNING) {
                    clinicPeriod = 0;
                    clinicTime = selectedDate + " 11:59:59";
                    selectedDate += " 上午";
                } else {
                    clinicPeriod = 1;
                    clinicTime = selectedDate + " 18:00:00";
                    selectedDate += " 下午";

                }
                pickedClinicTime = clinicTime;
                appointDelayMillis = parseTimeMillis(clinicTime) - System.currentTimeMillis();
                boolean isValid = checkTimeValid(appointDelayMillis);
                if (!isValid) {
                    selectedDate = previousDate;
                    clinicTime = previousClinicTime;
                    pickedClinicTime = previousPickedTime;
                    return;
                }

            }
        });

        // The wheel opens on the last picked half day through clinicPeriod.
        TimePicker picker = builder.setType(new boolean[]{true, true, true, false, false, false})
                .setDate(getInitialCalendar())
                .setSelectedIndex(clinicPeriod)
                .build();


        picker.show();
    }

    /**
     * Candidate receiving doctor. It becomes targetDoctor only after its employment load returns
     * addresses, and is cleared at that point.
     */
    Doctor pendingDoctor;

    /**
     * Team doctors are refused. For others, the employment is reloaded for the new doctor.
     * targetDoctor switches, and the trigger selection is cleared and trigger info reloaded, only
     * if that doctor has an address.
     */
    private void changeDoctor(Doctor p1) {
        if (p1.getTeams()) {
            ToastHolder.ToastUtil.show("不可以更换团队医生作为接诊医生", Toast.LENGTH_SHORT);
            return;
        }
        // From here on isSameDoctor and the employment load refer to this candidate instead of
        // targetDoctor.
        this.pendingDoctor = p1;
        loadEmploymentInfo();

    }

    /**
     * 执业点选择
     */
    public void checkEmployment(Boolean isChange) {
        if (isChange) {
            showWorkplaceTip(isSameDoctor());
        } else {
            doctorNameText.setText(targetDoctor.getName());
            if (!isNotified) {
                ActivityNavigator.backTo(getActivity().getClass());
            }

        }
    }

    /**
     * Judges the candidate when one is pending, otherwise the target. This is what decides between
     * the settings shortcut and the replace-doctor notice.
     */
    private boolean isSameDoctor() {
        return pendingDoctor != null ? pendingDoctor.doctorId.equals(AppSession.doctor.getDoctorId()) : targetDoctor.doctorId.equals(AppSession.doctor.getDoctorId());
    }

    boolean isNotified;

    /**
     * Every Integer posted on the default bus arrives here, but only 1001 counts. It stops
     * checkEmployment from navigating back and reloads the employment.
     */
    public void onEventMainThread(Integer p) {
        if (p == 1001) {
            isNotified = true;
            loadEmploymentInfo();
        }
    }

    /**
     * The receiving doctor whose id, name and employment fill the confirmation.
     */
    private Doctor targetDoctor;

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the onEventMainThread handlers. Clearing the flag lets listeners be added again
        // after the DETACH-bound subscriptions have ended.
        EventBus.getDefault().unregister(this);
        doctorListenersSubscribed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Request mode 1 shows the patient row and the doctor arrow. Any other mode hides them and
     * removes the doctor row's click listener, so the receiving doctor cannot be changed from this
     * screen.
     */
    private void updateRequestUi() {
        if (detailModel.transfer.requestMode == 1) {
            patientInfoLayout.setVisibility(View.VISIBLE);
            getView().findViewById(AppResources.IdRes2.iv_doctor_right_click).setVisibility(View.VISIBLE);
        } else {
            patientInfoLayout.setVisibility(View.GONE);
            getView().findViewById(AppResources.IdRes2.iv_doctor_right_click).setVisibility(View.INVISIBLE);
            getView().findViewById(AppResources.IdRes2.ll_confirm_doctor).setOnClickListener(null);
        }
    }

}
