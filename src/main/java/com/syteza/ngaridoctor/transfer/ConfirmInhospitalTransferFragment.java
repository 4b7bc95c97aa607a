/*
 * Lets the receiving doctor confirm an inpatient transfer and send the confirmation to the server.
 * On view creation it reads the Transfer from the hosting ConfirmTransferActivity's detail model
 * and fills the doctor and department from the login session. It then asks the server for a
 * per-organ day count that moves the earliest admission date forward, and refreshes the transfer
 * detail. Taps go through onClick to the toggles, date pickers, template actions and doctor
 * selection; a picked doctor or template comes back through AppEventBus or the greenrobot
 * EventBus. submitTransfer checks the form in a fixed order, builds a Transfer and an
 * AppointInhosp, and sends them with ConfirmTransferAction.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ConfirmTransferAction;
import com.syteza.ngaridoctor.action.SaveTemplateAction;
import com.syteza.ngaridoctor.action.TransferDetailAction;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.request.GetApplyReferralDateNumRequest;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.select.SelectDoctorForTransHosActivity;
import com.syteza.ngaridoctor.transfer.listener.DocListChangedListener;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Doctortemp;
import eh.entity.base.Employment;
import eh.entity.base.Organ;
import eh.entity.bus.AppointInhosp;
import eh.entity.bus.Transfer;
import eh.entity.dic.CourtyardArea;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick tells taps apart by view id, and the ids it checks are the same ones passed to
 * setClickableItems in initViews.
 */
public class ConfirmInhospitalTransferFragment extends SysFragment implements View.OnClickListener {
    private LinearLayout llHosArea;
    private EditText etCondition, etMoney;
    private LinearLayout llDepartment, llDoctor, llTransferType, llOperationTime, llPopup;
    private TextView tvDepartment, tvDoctor, tvInHospitalDate, tvAddTemplate, tvTextNumber, tvChooseTemplate,
            tvNear, tvOperation, tvInhospitalCheck, tvZhuyuanCheck, tvAppointDate, tvXiasha, tvQingchun;
    private ImageView ivDepartmentMore, ivDoctorMore;
    /**
     * The cast in onCreateView throws ClassCastException unless this fragment is hosted by
     * ConfirmTransferActivity, which also supplies detailModel and the transfer listener.
     */
    private ConfirmTransferActivity transferActivity;
    private TransferDetailModel detailModel;
    private Transfer transfer;
    private DocListChangedListener transferListener;
    private Context appContext;
    /**
     * Created in onCreateView and used to format selectedDate and earliestDate, and to parse the
     * midnight string built in loadData.
     */
    private SimpleDateFormat dateFormat;//就诊时间日期格式
    private CustomDialog.AlertDialogBuilder workplaceDialog;
    /**
     * Both start as the time the view was created; earliestDate moves to midnight plus minDays + 1
     * days once the referral-day request succeeds.
     */
    private String selectedDate, earliestDate;//最早可选时间
    /**
     * The four toggles change only through setItemChecked, and submitTransfer turns each one into
     * a 0 or 1 flag.
     */
    private boolean nearbyChecked = false, inhospitalChecked2 = false, zhuyuanChecked2 = false, operationChecked2 = false;
    /**
     * Filled from the login session in loadData; onDoctorSelected later replaces doctorId,
     * departmentId and organId with the chosen doctor's values.
     */
    private Integer doctorId, departmentId, organId, clinicDepartId, prepayment;
    private Integer confirmDoctorId, nearbyReceive = 0, isOperation;
    private int admissionExam, specialExam;
    private String diagnosisName, clinicTime, returnMess, courtyardArea;
    private Integer transferId;
    /**
     * Stays 0 until the referral-day request succeeds; while it is 0, showDatePicker checks an
     * admission date only against the current time.
     */
    private int minDays = 0;
    /**
     * When true, date picking, saving and doctor selection each show showWorkplaceDialog and stop
     * before doing anything else.
     */
    private boolean workplaceMissing = false;
    /**
     * Keeps onHiddenChanged from making a second doctor-selection subscription while one is live;
     * onDetach clears it.
     */
    private boolean doctorSelectSubscribed = false;
    private AlertDialog popupDialog;
    InputMethodManager inputMethodManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering lets onEventMainThread receive TemplateEvent posts; onDetach unregisters, so
        // each attach is paired with one detach.
        EventBus.getDefault().register(this);
    }

    /**
     * Same pattern as dateFormat; the picker callback and both parse helpers use this instance, so
     * stored date text must keep minute precision.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied.
        mRootView = inflater.inflate(AppResources.LayoutRes.ngr_appoint_fragment_confirminhospitaltransfer, null);
        appContext = getActivity().getApplicationContext();
        transferActivity = (ConfirmTransferActivity) getActivity();
        // The host must have set detailModel and its transfer before this view is created, because
        // both are read at once here and in initViews.
        detailModel = transferActivity.detailModel;
        transfer = detailModel.transfer;
        transferListener = transferActivity.getTransferListener();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        selectedDate = dateFormat.format(new Date());
        earliestDate = dateFormat.format(new Date());
        // initViews ends by calling loadData, whose success callback parses with dateFormat, so
        // dateFormat and earliestDate are set before this call.
        initViews(mRootView);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return mRootView;
    }

    @Override
    protected void init(Object o) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !doctorSelectSubscribed) {
            // When the fragment is shown and no doctor-selection subscription is active, one is
            // made, and it lasts until the fragment detaches.
            doctorSelectSubscribed = true;
            AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
                @Override
                public void onDoctorSelected(Doctor doctor) {
                    ConfirmInhospitalTransferFragment.this.onDoctorSelected(doctor);
                }
            }, bindUntilEvent(FragmentEvent.DETACH));
        }
    }

    /**
     * The subscription lasts until DETACH through bindUntilEvent. Setting the flag here stops
     * onHiddenChanged from adding another one while the fragment stays attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        doctorSelectSubscribed = true;
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ConfirmInhospitalTransferFragment.this.onDoctorSelected(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
    }

    /**
     * Each selection goes through this method; a doctor whose getTeams() is true is turned away
     * with a toast and no field changes.
     */
    private void onDoctorSelected(Doctor doctor) {
        if (doctor.getTeams()) {//转诊到专家团队时，首先判断该专家是否属于专家团队
            ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_zhuzhidoctorcannottuandui), Toast.LENGTH_SHORT);
            return;
        }
        // submitTransfer reloads doctorId from the session, so only confirmDoctorId, departmentId
        // and organId carry this choice into the request.
        this.doctorId = doctor.getDoctorId();
        confirmDoctorId = doctor.getDoctorId();
        this.departmentId = doctor.getDepartment();
        this.organId = doctor.getOrgan();
        tvDoctor.setText(doctor.getName());
        tvDepartment.setText(doctor.getDepartmentText());
        ((SysFragmentActivity) getActivity()).clearThisTopActivity();
    }


    /**
     * The template text is added to the end of what is already typed instead of replacing it, and
     * the cursor moves to the end; if the result is longer than 500 characters, the condition
     * field's TextWatcher cuts it.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp template = event.getTemplate();
        String temp = etCondition.getText().toString();
        etCondition.setText(temp + template.getTempText());
        etCondition.setSelection(etCondition.length());
    }

    private void initViews(View findView) {
        llHosArea = (LinearLayout) findView.findViewById(AppResources.IdRes2.ll_hos_area);
        tvQingchun = (TextView) findView.findViewById(AppResources.IdRes2.tv_qingchun);
        tvXiasha = (TextView) findView.findViewById(AppResources.IdRes2.tv_xiasha);
        tvNear = (TextView) findView.findViewById(AppResources.IdRes2.tv_near);
        tvOperation = (TextView) findView.findViewById(AppResources.IdRes2.tv_operation);
        tvInhospitalCheck = (TextView) findView.findViewById(AppResources.IdRes2.tv_inhospitalcheck);
        tvZhuyuanCheck = (TextView) findView.findViewById(AppResources.IdRes2.tv_zhuyuancheck);
        tvAddTemplate = (TextView) findView.findViewById(AppResources.IdRes2.lbladdtemplate);
        tvChooseTemplate = (TextView) findView.findViewById(AppResources.IdRes2.lblchoosetemplate);
        tvTextNumber = (TextView) findView.findViewById(AppResources.IdRes2.lbltextnumber);
        llDepartment = (LinearLayout) findView.findViewById(AppResources.IdRes2.lldepartment);
        llDoctor = (LinearLayout) findView.findViewById(AppResources.IdRes2.lldoctor);
        etCondition = (EditText) findView.findViewById(AppResources.IdRes2.edtpatientcondition);

        // Only when the login doctor's organ is 1 does the area row appear, and the same test in
        // submitTransfer makes choosing an area mandatory.
        if (AppSession.doctor.getOrgan() != null && AppSession.doctor.getOrgan() == 1) {
            llHosArea.setVisibility(View.VISIBLE);
        } else {
            llHosArea.setVisibility(View.GONE);
        }

        // While a finger is down on the condition field, the parent is told not to intercept
        // touches so the field can scroll its own text; ACTION_UP hands control back. Returning
        // false leaves normal EditText handling in place.
        etCondition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == AppResources.IdRes2.edtpatientcondition) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        etCondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text past 500 characters is cut off; setText calls this watcher again with
                // exactly 500 characters, which passes the check, so the loop ends. For example,
                // pasting up to 520 characters leaves 500 and the counter shows 0.
                if (s.length() > 500) {
                    s = s.subSequence(0, 500);
                    etCondition.setText(s);
                    etCondition.setSelection(s.length());
                    ToastUtil.show("留言不要超过500字");
                }
                int editEnd = etCondition.getText().toString().length();
                // The counter shows how many characters are left: it is visible at 50 or fewer and
                // red at 10 or fewer. For example, 495 characters leave 5, so the counter is shown
                // in red.
                int shengyu = 500 - editEnd;
                tvTextNumber.setText("" + shengyu);
                if (shengyu <= 50) {
                    tvTextNumber.setVisibility(View.VISIBLE);
                } else {
                    tvTextNumber.setVisibility(View.INVISIBLE);
                }
                if (shengyu <= 10) {
                    tvTextNumber.setTextColor(getActivity().getResources().getColor(AppResources.Colors.red));
                } else {
                    tvTextNumber.setTextColor(getActivity().getResources().getColor(AppResources.Colors.ngr_textColorSecondary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etMoney = (EditText) findView.findViewById(AppResources.IdRes2.edtmoney);
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string=etMoney.getText().toString();
                // Removes one leading zero each time the text has two or more characters; setText
                // runs this watcher again. For example, "007" becomes "07" and then "7", while a
                // single "0" is kept.
                if (string.length()>=2&&string.substring(0,1).equals("0")){
                    etMoney.setText(string.substring(1,string.length()));
                    etMoney.setSelection(etMoney.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        llOperationTime = (LinearLayout) findView.findViewById(AppResources.IdRes2.lloperationtime);
        tvDepartment = (TextView) findView.findViewById(AppResources.IdRes2.lbldepartment);
        tvDoctor = (TextView) findView.findViewById(AppResources.IdRes2.lbldoctor);
        tvAppointDate = (TextView) findView.findViewById(AppResources.IdRes2.lblappointdate);
        tvInHospitalDate = (TextView) findView.findViewById(AppResources.IdRes2.lbltimeinhospitaldatepick);
        llTransferType = (LinearLayout) findView.findViewById(AppResources.IdRes2.ll_TransferType);
        llTransferType.setFocusable(true);

        ivDepartmentMore = (ImageView) findViewById(AppResources.IdRes2.iv_department_more);
        ivDoctorMore = (ImageView) findViewById(AppResources.IdRes2.iv_doctor_more);
        // When requestMode is 0 the arrows are hidden, and onClick ignores taps on the doctor row,
        // so the receiving doctor cannot be changed.
        if (transfer.requestMode == 0) {
            ivDepartmentMore.setVisibility(View.INVISIBLE);
            ivDoctorMore.setVisibility(View.INVISIBLE);
        }
        // Each id listed here is handled by a branch in onClick.
        setClickableItems(new int[]{AppResources.IdRes2.tv_near, AppResources.IdRes2.tv_operation, AppResources.IdRes2.tv_inhospitalcheck,
                AppResources.IdRes2.tv_zhuyuancheck, AppResources.IdRes2.ll_TransferType, AppResources.IdRes2.lbltimeinhospitaldatepick,
                AppResources.IdRes2.lblappointdate, AppResources.IdRes2.btn_save, AppResources.IdRes2.lldepartment,
                AppResources.IdRes2.lldoctor, AppResources.IdRes2.lbladdtemplate, AppResources.IdRes2.lblchoosetemplate,
                AppResources.IdRes2.lloperationtime, AppResources.IdRes2.tv_xiasha, AppResources.IdRes2.tv_qingchun});
        // Must run after the lookups above because loadData writes into tvDoctor and tvDepartment.
        loadData();
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadData() {
        transfer.getTargetDoctorText();
        // The department and organ come from the login doctor's employment. clinicDepartId is set
        // only here; onDoctorSelected does not change it, so the inpatient clinic department stays
        // the login doctor's.
        Employment employment = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment();
        transferId = transfer.getTransferId();
        doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        confirmDoctorId = doctorId;
        diagnosisName = transfer.getDiagianName();
        departmentId = employment.getDepartment();
        String departmentName = employment.getDepartmentText();
        organId = employment.getOrganId();
        clinicDepartId = departmentId;

        tvDoctor.setText(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName());
        tvDepartment.setText(departmentName);
        // Requests the organ's minimum day count; the result decides how far past today the
        // earliest admission date falls.
        GetApplyReferralDateNumRequest requests = new GetApplyReferralDateNumRequest();
        requests.organid = organId;
        RequestHelper.request(requests, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String s) {
                minDays = Integer.parseInt(s);
                SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd 00:00");

                try {
                    // outFormat writes a literal 00:00 time, and parsing it back with the same
                    // layout gives today's midnight. For example, with minDays 2 at Monday 15:40,
                    // this gives Monday 00:00, and adding 3 days makes earliestDate Thursday
                    // 00:00.
                    Date date = dateFormat.parse(outFormat.format(new Date()));
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, minDays + 1);//最早可选入院日期为今天之后 minDays+1 天
                    date = calendar.getTime();
                    earliestDate = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
            }
        });

        //更新详情内容
        TransferDetailAction transferDetailAction = new TransferDetailAction(getActivity(), transferId, Integer.parseInt(AppSession.doctorId));
        transferDetailAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String errorMessage) {
            }
        });
        transferDetailAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    if (obj.getInt("code") == 200) {
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        transferDetailAction.execute();
    }

    /**
     * Opens SelectDoctorForTransHosActivity with an Organ built from the login doctor's organ and
     * transferCenter set to -1.
     */
    public void openDoctorSelect(Context context, Department department) {
        Organ organ = new Organ();
        organ.organId = AppSession.doctor.organ;
        organ.transferCenter = -1;
        SelectDoctorForTransHosActivity.start(getActivity(), organ);
    }

    /**
     * A new dialog is built on every call and kept in popupDialog so that the button handlers can
     * close it.
     */
    private void showTransferTypeDialog() {
        LayoutInflater inflaters = LayoutInflater.from(getActivity());
        View view = inflaters.inflate(AppResources.LayoutRes.ngr_appoint_item_popupwindows, null);

        popupDialog = new CustomDialog.AlertDialogBuilder(getActivity(), AppResources.Themes.Herily_Theme_Dialog_Alert).create();
        popupDialog.setView(view);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.show();

        llPopup = (LinearLayout) view.findViewById(AppResources.IdRes2.ll_popup);
        Button btnJuzhen = (Button) view.findViewById(AppResources.IdRes2.btnclinictransfer);
        Button btnZhuyuan = (Button) view.findViewById(AppResources.IdRes2.btnintransfer);
        Button btnYuancheng = (Button) view.findViewById(AppResources.IdRes2.btnremotetransfer);

        btnJuzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first button reports a type, and it reports 1 to the host's listener
                // when one is set; the dialog closes either way.
                if (transferListener != null) {
                    transferListener.onTransferTypeSelected(1);
                }
                popupDialog.dismiss();
                llPopup.clearAnimation();
            }
        });
        btnZhuyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                llPopup.clearAnimation();
            }
        });
        btnYuancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                llPopup.clearAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.ll_TransferType) {
            showTransferTypeDialog();
        } else if (id == AppResources.IdRes2.lbltimeinhospitaldatepick) {
            // The keyboard is hidden before the admission picker opens. If the date label is
            // empty, selectedDate is reset to earliestDate first.
            mActivity.hideSoftKeyBoard();
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            if (StringUtils.isEmpty(tvInHospitalDate.getText().toString())) {
                selectedDate = earliestDate;
            }
            showDatePicker(1);
        } else if (id == AppResources.IdRes2.lblappointdate || id == AppResources.IdRes2.lloperationtime) {
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            mActivity.hideSoftKeyBoard();
            pickAppointDate();
        } else if (id == AppResources.IdRes2.btn_save) {
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            submitTransfer();
        } else if (id == AppResources.IdRes2.lldepartment) {
            // A tap on the department row does nothing; the department changes only when a doctor
            // is picked.
            return;
        } else if (id == AppResources.IdRes2.lldoctor) {
            if (transfer.requestMode == 0) {
                return;
            }
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            // The Department carries the current department and organ ids; openDoctorSelect builds
            // its own Organ from the session.
            Department dept = new Department();
            dept.setDeptId(departmentId);
            dept.setOrganId(organId);
            dept.setName("选择医生");
            openDoctorSelect(appContext, dept);
        } else if (id == AppResources.IdRes2.lbladdtemplate) {
            saveTemplate();
        } else if (id == AppResources.IdRes2.lblchoosetemplate) {
            chooseTemplate();
        } else if (id == AppResources.IdRes2.tv_near) {
            // Each toggle passes its current state and setItemChecked flips it; for example,
            // nearbyChecked false becomes true and the label turns blue.
            setItemChecked(1, nearbyChecked);
        } else if (id == AppResources.IdRes2.tv_inhospitalcheck) {
            setItemChecked(2, inhospitalChecked2);
        } else if (id == AppResources.IdRes2.tv_operation) {
            setItemChecked(3, operationChecked2);
        } else if (id == AppResources.IdRes2.tv_zhuyuancheck) {
            setItemChecked(4, zhuyuanChecked2);
        } else if (id == AppResources.IdRes2.tv_qingchun) {
            selectCourtyard(CourtyardArea.QC);
        } else if (id == AppResources.IdRes2.tv_xiasha) {
            selectCourtyard(CourtyardArea.XS);
        }
    }

    /**
     * Empty text only shows a toast. Otherwise the template is saved under category "1", the same
     * value chooseTemplate opens the list with. A reply with code 200 shows a success toast, and
     * any other code shows the server's msg.
     */
    private void saveTemplate() {
        if (StringUtils.isEmpty(etCondition.getText().toString())) {
            ToastUtil.show("请输入模板内容", Toast.LENGTH_SHORT);
        } else {
            SaveTemplateAction saveTemplateAction = new SaveTemplateAction(getActivity(), Integer.parseInt(AppSession.doctorId), "1", etCondition.getText().toString());
            saveTemplateAction.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int errorCode, String errorMessage) {
                    ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_consultation_baocunshibai), Toast.LENGTH_SHORT);
                }
            });
            saveTemplateAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        if (obj.getInt("code") == 200) {
                            ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_consultation_baocunchenggong), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.show(obj.getString("msg"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            saveTemplateAction.execute();
        }
    }

    /**
     * onEventMainThread adds a picked TemplateEvent's text to the condition field.
     */
    private void chooseTemplate() {
        DoctorTemplateListActivity.start(getActivity(), "1");
    }


    /**
     * An operation date needs an admission date first, because showDatePicker(2) compares against
     * it and parseTimeMillis returns 0 for empty text. The dialog's button opens the admission
     * picker.
     */
    private void pickAppointDate() {
        if (StringUtils.isEmpty(tvInHospitalDate.getText().toString())) {
            CustomDialog.AlertDialogBuilder customer = new CustomDialog.AlertDialogBuilder(getActivity());
            customer.setTitle(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_tips));
            customer.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_pleasechooseruyuandate));
            customer.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDatePicker(1);
                }
            });
            customer.show();
        } else {
            if (StringUtils.isEmpty(tvAppointDate.getText().toString())) {
                selectedDate = earliestDate;
            }
            showDatePicker(2);
        }
    }

    /**
     * The checks run in a fixed order: area (organ 1 only), then admission date, then operation
     * date when flagged, then prepayment. Each failure shows a prompt and returns before any
     * request is sent.
     */
    private void submitTransfer() {//提交入院转诊确认信息
        AppointInhosp inhosp = new AppointInhosp();
        clinicTime = tvInHospitalDate.getText().toString();

        if (AppSession.doctor.getOrgan() != null && AppSession.doctor.getOrgan() == 1) {
            if (StringUtils.isEmpty(courtyardArea)) {
                ToastUtil.show("请选择住院院区");
                return;
            }
            inhosp.courtyardArea = courtyardArea;
        }

        if (StringUtils.isEmpty(clinicTime)) {
            CustomDialog.AlertDialogBuilder customer = new CustomDialog.AlertDialogBuilder(getActivity());
            customer.setTitle(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_tips));
            customer.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_pleasechooseruyuandate));
            customer.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDatePicker(1);
                }
            });
            customer.show();
            return;
        }

        if (operationChecked2) {
            isOperation = 1;
            String operationTime = tvAppointDate.getText().toString();
            // The ":00" suffix adds seconds to the picker's minute precision; when the text is
            // empty, the check below returns before inhosp is sent.
            inhosp.setOperationDate(operationTime + ":00");
            if (StringUtils.isEmpty(operationTime)) {
                ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_shoushudate), Toast.LENGTH_SHORT);
                showDatePicker(2);
                return;
            }
        } else {
            isOperation = 0;
        }

        returnMess = etCondition.getText().toString();

        // This local Transfer hides the field of the same name, so the detail model's transfer is
        // left unchanged; only the confirmation values below are sent.
        Transfer transfer = new Transfer();
        transfer.setTransferStatus(1);
        transfer.setTransferId(transferId);
        transfer.setDiagianName(diagnosisName);
        // The agreeing doctor is always the login doctor, while the confirming doctor may be one
        // picked through onDoctorSelected.
        doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        transfer.setAgreeDoctor(doctorId);
        transfer.setConfirmDoctor(confirmDoctorId);//接诊医生
        transfer.setConfirmOrgan(organId);
        transfer.setConfirmDepart(departmentId);
        // For example, an admission label "… 09:30" is sent as "… 09:30:00".
        transfer.setConfirmClinicTime(clinicTime + ":00");
        transfer.setReturnMess(returnMess);
        transfer.setTransferResultType(2);

        String money = etMoney.getText().toString();
        if (StringUtils.isEmpty(money)) {
            ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_jianyiyujiaojin), Toast.LENGTH_SHORT);
            etMoney.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard on the prepayment field right after focusing it, so
            // the missing value can be typed.
            inputManager.showSoftInput(etMoney, InputMethodManager.SHOW_FORCED);
            return;
        } else {
            // Integer.parseInt throws NumberFormatException for text that is not a plain integer,
            // such as "12.5".
            prepayment = Integer.parseInt(money);
        }

        inhosp.setClinicDepart(clinicDepartId);
        inhosp.setPrepayment(prepayment);
        // Each toggle is mapped to 1 when on and 0 when off before being set on inhosp.
        if (nearbyChecked) {
            nearbyReceive = 1;
        } else {
            nearbyReceive = 0;
        }
        inhosp.setNearbyReceive(nearbyReceive);
        if (inhospitalChecked2) {
            admissionExam = 1;
        } else {
            admissionExam = 0;
        }
        if (zhuyuanChecked2) {
            specialExam = 1;
        } else {
            specialExam = 0;
        }
        inhosp.setSpecialExam(specialExam);
        inhosp.setAdmissionExam(admissionExam);
        inhosp.setIsOperation(isOperation);
        // The loading dialog appears before execute and is dismissed in both callbacks.
        LoadingDialog.showWithMessage(getActivity(), getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
        ConfirmTransferAction confirmTransferAction = new ConfirmTransferAction(getActivity(), transfer, inhosp);
        confirmTransferAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int i, String s) {
                LoadingDialog.dismiss();
                // Both outcomes post the transfer-list and detail refresh events, so those screens
                // reload even after a failure.
                EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
            }
        });
        confirmTransferAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    LoadingDialog.dismiss();
                    EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                    // Success is found by a text match on the raw body; only the exact text
                    // "code":200 with no spaces matches. Any other body goes to the JSON branch,
                    // where code 200 shows nothing.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        // Closes the detail and confirm screens after a successful confirmation.
                        ActivityNavigator.finishActivities(TransferDetailActivity.class, ConfirmTransferActivity.class);
                        ActivityNavigator.finishActivity(ConfirmTransferActivity.class);
                        ToastUtil.show(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_confirmzhuanzhen), Toast.LENGTH_SHORT);
                    } else {
                        JSONObject json = new JSONObject(responseInfo.result);
                        int code = json.getInt("code");
                        // Only codes of 600 or more show the server's msg, in a confirm dialog
                        // whose callback does nothing; other codes show nothing.
                        if (code >= 600) {
                            CustomDialog.showConfirm(getActivity(), json.getString("msg"), new ConfirmListener() {
                                @Override
                                public void confirminterface() {
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        confirmTransferAction.execute();
    }


    /**
     * type 1 picks the admission date and type 2 the operation date. The flag array shows year
     * through minute and hides seconds, which fits the "yyyy-MM-dd HH:mm" pattern.
     */
    private void showDatePicker(final int type) {
        final boolean[] type1 = new boolean[]{true, true, true, true, true, false};
        TimePickerView out = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                try {
                    // selectedDate is updated before the checks, so it holds the last pick even
                    // when that pick is rejected.
                    selectedDate = dateTimeFormat.format(date);
                    if (type == 1) {//入院日期选择类型
                        long goLimit = date.getTime() - System.currentTimeMillis();//入院时间不允许小于当前时间
                        long earliestLimit = date.getTime() - dateTimeFormat.parse(earliestDate).getTime();//时间选择限制（默认不能选择的时间范围）
                        // For example, with minDays 2 and earliestDate Thursday 00:00, picking
                        // Wednesday 10:00 while it is now Monday passes the current-time check but
                        // fails the earliest-date check, so the dialog is shown.
                        if (goLimit < 0 || (earliestLimit < 0 && minDays != 0)) {//入院时间不允许小于最早
                            CustomDialog.AlertDialogBuilder customer = new CustomDialog.AlertDialogBuilder(getActivity());
                            if (goLimit < 0) {
                                customer.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_pleasechooseyouxiaodate));
                            } else if (minDays > 0 && earliestLimit < 0) {
                                customer.setMessage("入院时间选择应在" + earliestDate + "之后");
                            }
                            customer.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming the dialog opens the same picker again so another
                                    // date can be chosen.
                                    showDatePicker(1);
                                }
                            });
                            customer.show();
                            return;
                        }
                        tvInHospitalDate.setText(selectedDate);
                    } else {//手术时间picker
                        // The operation time must be strictly after admission; an admission at
                        // 09:00 and an operation at 09:00 give 0 and are rejected.
                        long limitTime = date.getTime() - parseTimeMillis(tvInHospitalDate.getText().toString());
                        if (limitTime <= 0) {
                            CustomDialog.AlertDialogBuilder customer = new CustomDialog.AlertDialogBuilder(getActivity());
                            customer.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_shoushudateminruyuandate));
                            customer.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showDatePicker(2);
                                }
                            });
                            customer.show();
                            return;
                        }
                        tvAppointDate.setText(selectedDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setType(type1).setDate(getPickerCalendar(type)).build();
        out.show();
    }

    /**
     * Starts the picker at the date already in the matching label, or at now when that label is
     * empty.
     */
    private Calendar getPickerCalendar(int type) {
        Calendar defaultCalendar;
        if (type == 1) {
            if (StringUtils.isEmpty(tvInHospitalDate.getText().toString())) {
                defaultCalendar = Calendar.getInstance(); //默认日期为当前日期
            } else {
                defaultCalendar = parseCalendar(tvInHospitalDate.getText().toString());
            }
        } else {
            if (StringUtils.isEmpty(tvAppointDate.getText().toString())) {
                defaultCalendar = Calendar.getInstance(); //默认日期为当前日期
            } else {
                defaultCalendar = parseCalendar(tvAppointDate.getText().toString());
            }
        }
        return defaultCalendar;
    }

    /**
     * If parsing fails, the current time is returned.
     */
    private Calendar parseCalendar(String dateString) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateTimeFormat.parse(dateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * If parsing fails, 0 is returned, so any picked date counts as later than it.
     */
    private long parseTimeMillis(String dateString) {
        long millis = 0;
        try {
            Date date = dateTimeFormat.parse(dateString);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag lets onHiddenChanged subscribe again after a later attach.
        doctorSelectSubscribed = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Both labels are reset to gray, then the chosen one is highlighted. The value string is
     * stored for submitTransfer, which requires it when the organ is 1.
     */
    private void selectCourtyard(CourtyardArea courtyardArea) {
        {
            tvXiasha.setBackgroundResource(AppResources.DrawableRes2.ngr_lib_corner_bg_gray_rectangle_bg);
            tvXiasha.setTextColor(getResources().getColor(AppResources.Colors.textColorTab));
        }
        {
            tvQingchun.setBackgroundResource(AppResources.DrawableRes2.ngr_lib_corner_bg_gray_rectangle_bg);
            tvQingchun.setTextColor(getResources().getColor(AppResources.Colors.textColorTab));
        }

        if (courtyardArea == CourtyardArea.QC) {
            tvQingchun.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue_rectangle_bg);
            tvQingchun.setTextColor(getResources().getColor(AppResources.Colors.textColorBlue));
        }
        if (courtyardArea == CourtyardArea.XS) {
            tvXiasha.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue_rectangle_bg);
            tvXiasha.setTextColor(getResources().getColor(AppResources.Colors.textColorBlue));
        }
        this.courtyardArea = courtyardArea.value();
    }

    //状态置反（true转false，false转true）
    public void setItemChecked(int view, boolean check) {
        switch (view) {
            case 1:
                nearbyChecked = !check;
                if (check) {
                    tvNear.setBackgroundResource(AppResources.DrawableRes2.ngr_lib_corner_bg_gray_rectangle_bg);
                    tvNear.setTextColor(getResources().getColor(AppResources.Colors.textColorTab));
                } else {
                    tvNear.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue_rectangle_bg);
                    tvNear.setTextColor(getResources().getColor(AppResources.Colors.textColorBlue));
                }
                break;
            case 2:
                inhospitalChecked2 = !check;
                if (check) {
                    tvInhospitalCheck.setBackgroundResource(AppResources.DrawableRes2.ngr_lib_corner_bg_gray_rectangle_bg);
                    tvInhospitalCheck.setTextColor(getResources().getColor(AppResources.Colors.textColorTab));
                } else {
                    tvInhospitalCheck.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue_rectangle_bg);
                    tvInhospitalCheck.setTextColor(getResources().getColor(AppResources.Colors.textColorBlue));
                }
                break;
            case 3:
                operationChecked2 = !check;
                // The operation-time row is shown only while the flag is on; submitTransfer reads
                // tvAppointDate only then, so a date left in it after unchecking is ignored.
                if (operationChecked2) {
                    llOperationTime.setVisibility(View.VISIBLE);
                } else {
                    llOperationTime.setVisibility(View.GONE);
                }
                if (check) {
                    tvOperation.setBackgroundResource(AppResources.DrawableRes2.ngr_lib_corner_bg_gray_rectangle_bg);
                    tvOperation.setTextColor(getResources().getColor(AppResources.Colors.textColorTab));
                } else {
                    tvOperation.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue_rectangle_bg);
                    tvOperation.setTextColor(getResources().getColor(AppResources.Colors.textColorBlue));
                }
                break;
            case 4:
                zhuyuanChecked2 = !check;
                if (check) {
                    tvZhuyuanCheck.setBackgroundResource(AppResources.DrawableRes2.ngr_lib_corner_bg_gray_rectangle_bg);
                    tvZhuyuanCheck.setTextColor(getResources().getColor(AppResources.Colors.textColorTab));
                } else {
                    tvZhuyuanCheck.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_corner_bg_blue_rectangle_bg);
                    tvZhuyuanCheck.setTextColor(getResources().getColor(AppResources.Colors.textColorBlue));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出提示框提示未设置工作地点到我的工作地点设置页面
     */
    private void showWorkplaceDialog() {
        // The builder is made once and then reused. The first call shows it through
        // create().show(), and later calls show the stored builder again.
        if (workplaceDialog != null) {
            workplaceDialog.show();
            return;
        }

        workplaceDialog = new CustomDialog.AlertDialogBuilder(getActivity());
        workplaceDialog.setMessage(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_youmustsetworkplacefirst));
        workplaceDialog.setNegativeButton(getActivity().getString(AppResources.Strings.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        workplaceDialog.setPositiveButton(getActivity().getString(AppResources.Strings.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the workplace settings screen by ARouter path.
                ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
            }
        }).create().show();
    }
}
