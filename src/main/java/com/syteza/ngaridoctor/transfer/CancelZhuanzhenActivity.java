/*
 * Collects a cancel reason for a referral and submits it through one of three server paths, then
 * closes this screen and the referral detail screen and reopens the detail. The three start
 * helpers differ only in the boolean extras they put on the intent. onCreate reads those extras
 * with the detail model, and onStart copies the requesting doctor, referral id and patient out of
 * that model into fields. The reason chosen in CancleBusFragment arrives through submitReason,
 * which stores it in cancelReason and routes to either the appointment cancel or submitCancel.
 * Each success path posts TransferActivityParam on EventBus, and each handled failure posts
 * TransferdetaiParam.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.AppointCancelRequest;
import com.syteza.ngaridoctor.action.TransferCancelRequest;
import com.syteza.ngaridoctor.http.request.CancelAppointRequest;
import com.syteza.ngaridoctor.publicmodule.canclereason.CancleBusFragment;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferModel;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CancelHost for the reason fragment it creates in initRootFragment.
 */
public class CancelZhuanzhenActivity extends SysFragmentActivity implements CancleBusFragment.CancelHost {
    /**
     * 转诊详情
     */
    private TransferDetailModel transferDetailModel;


    /**
     * 是否是撤销转诊
     */
    private boolean isRevoke;
    /**
     * 是否是取消预约
     */
    private boolean isCancelAppoint;


    /**
     * 取消转诊原因
     */
    private String cancelReason;
    /**
     * 取消机构
     */
    private int cancelOrgan;

    /**
     * 取消科室
     */
    private int cancelDepart;

    /**
     * 取消医生
     */
    private int cancelDoctor;

    /**
     * 转诊ID
     */
    private int transferId;

    /**
     * 预约ID
     */
    private int appointRecordId = 0;
    /**
     * 预约详情
     */
    private List<AppointRecord> appointRecords;
    /**
     * Built in loadTransferInfo from the detail model's patient and referral, and passed to
     * launchTransferDetail after every successful cancel.
     */
    private TransferPatient transferPatient;

    /**
     * Opens the screen with both flags false, so a chosen reason goes to submitCancel and then to
     * the legacy cancel request, unless the appointment branch applies.
     */
    public static void start(Context context, TransferDetailModel detailModel) {
        Intent intent = new Intent(context, CancelZhuanzhenActivity.class);
        intent.putExtra("transferDetailModel", detailModel);
        context.startActivity(intent);
    }

    /**
     * Same as start but also sets isRevoke, which makes submitCancel call revokeDoctorInhosp;
     * passing false behaves like start.
     */
    public static void startRevoke(Context context, TransferDetailModel detailModel, boolean isRevoke) {
        Intent intent = new Intent(context, CancelZhuanzhenActivity.class);
        intent.putExtra("transferDetailModel", detailModel);
        intent.putExtra("isRevoke",isRevoke);
        context.startActivity(intent);
    }

    /**
     * Sets isCancelAppoint, so submitReason cancels the first appointment record with the chosen
     * reason; the model must carry at least one appointment record.
     */
    public static void startCancelAppoint(Context context, TransferDetailModel detailModel) {
        Intent intent = new Intent(context, CancelZhuanzhenActivity.class);
        intent.putExtra("transferDetailModel", detailModel);
        intent.putExtra("isCancelAppoint",true);
        context.startActivity(intent);
    }

    @Override
    public Fragment initRootFragment() {
        // The reason picker, whose CancelHost callbacks this activity implements.
        return new CancleBusFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when checkLogin fails, before any extra is read.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        transferDetailModel = (TransferDetailModel) getIntent().getSerializableExtra("transferDetailModel");
        // Both flags default to false when their extra is absent, as with start.
        isRevoke = getIntent().getBooleanExtra("isRevoke",false);
        isCancelAppoint = getIntent().getBooleanExtra("isCancelAppoint",false);

        appointRecords = transferDetailModel.appointRecords;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen copies the cancel fields again from
        // the same model.
        loadTransferInfo();
    }

    private void loadTransferInfo() {
        Transfer transfer = transferDetailModel.transfer;
        Doctor doctor = transferDetailModel.requestDoctor;
        // isAddTransfer keeps its default of true when the referral carries no isAdd value, which
        // sends submitCancel down the referral-cancel path even when appointment records exist.
        if (transfer.getIsAdd()!=null){
            isAddTransfer = transfer.getIsAdd();
        }
        List<AppointRecord> recordList = transferDetailModel.appointRecords;//预约记录
        // The cancelling organ, department and doctor come from the requesting doctor in the
        // detail model.
        this.cancelOrgan = doctor.organ;
        this.cancelDepart = doctor.organProfession;
        this.cancelDoctor = doctor.doctorId;
        this.transferId = transfer.getTransferId();
        Patient patient = transferDetailModel.patient;
        transferPatient = new TransferPatient();
        transferPatient.patient = patient;
        transferPatient.transfer = transfer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right label and its enclosing layout both submit, and the submission uses whatever
        // cancelReason currently holds.
        if (id == AppResources.IdRes2.lblright || id == AppResources.IdRes2.llrigtht) {
            submitCancel();

        } else if (id == AppResources.IdRes2.llback) {
            closeActivity();
        }
    }

    /**
     * 关闭当前页面
     */
    private void closeActivity() {
        finish();
    }

    /**
     * Read in submitCancel: false, together with a non-empty appointRecords list, selects the
     * appointment cancel instead of the referral cancel.
     */
    private boolean isAddTransfer = true; //是否是新增转诊

    /**
     * 提交取消转诊原因
     */
    private void submitCancel() {
        // Example: isAdd false with two appointment records takes appointRecordId from the record
        // at index 0, and cancelAppointRecord shows its own loading dialog; the return then skips
        // building a TransferModel. isAdd true with the same records goes to the else branch.
        if (!isAddTransfer && appointRecords != null && appointRecords.size() > 0) {   //非新增转诊并且有预约记录
            // Exceptions while reading the record or starting the request are only printed, so the
            // screen stays open with no message.
            try {
                appointRecordId = appointRecords.get(0).getAppointRecordId();
                cancelAppointRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }else{
            TransferModel model = new TransferModel();
            model.setCancelCause(cancelReason);
            model.setCancelOrgan(cancelOrgan);
            model.setCancelDepart(cancelDepart);
            model.setCancelDoctor(cancelDoctor);
            model.setTransferId(transferId);
            // Shown once here and dismissed by whichever callback of the chosen path runs.
            LoadingDialog.show(this);
            if (isRevoke){
                submitTransferCancel(model);
            }else {
                submitTransferCancelByRequest(model);
            }
        }
    }

    /**
     * 转诊(撤销)
     */
    private void submitTransferCancel(TransferModel model) {
        // The stream is bound to the activity lifecycle until DESTROY, so the subscription ends
        // when the activity is destroyed.
        HttpClient.getInstance().create(TransferApi.class).revokeDoctorInhosp(model)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        handleSuccess(aBoolean);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The error text is toasted only when non-empty; the TransferdetaiParam
                        // event is posted either way.
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            ToastHolder.ToastUtil.show(e.getMessage());
                        }
                    }

                    public void handleSuccess(@NonNull Boolean aBoolean) {
                        LoadingDialog.dismiss();
                        // Closes this screen and the referral detail screen, then opens a fresh
                        // detail for the same transferId.
                        ActivityNavigator.finishActivities(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                        ToastHolder.ToastUtil.show("提交成功", Toast.LENGTH_SHORT);
                        //更新转诊列表
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                        TransferDetailActivity.launchTransferDetail(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);

                    }

                });
    }


    /**
     * Legacy path used when isRevoke is false; its success callback gets the raw body and must
     * read the business code from the JSON itself.
     */
    private void submitTransferCancelByRequest(TransferModel model) {
        TransferCancelRequest transferCancelRequest = new TransferCancelRequest(this, model);
        transferCancelRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The dialog is dismissed before parsing, so a JSONException leaves the screen
                    // open with only a printed stack trace.
                    LoadingDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("code") == 200) {
                        ActivityNavigator.finishActivities(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                        ToastHolder.ToastUtil.show("提交成功", Toast.LENGTH_SHORT);
                        //更新转诊列表
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                        TransferDetailActivity.launchTransferDetail(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);
                    } else {
                        // Codes of 600 and above toast the server's msg, while other non-200 codes
                        // show nothing but still post TransferdetaiParam. Example: code 601 toasts
                        // msg, and code 500 is silent.
                        if (jsonObject.getInt("code") >= 600) {  //处理错误 返回码
                            ToastHolder.ToastUtil.show(jsonObject.getString("msg"));
                        }
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();  //JSON解析错误
                }
            }
        });
        transferCancelRequest.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorId, String errorType) {
                // Transport failures only dismiss the dialog; no message or event follows.
                LoadingDialog.dismiss();
            }
        });
        transferCancelRequest.execute();
    }


    /**
     * 取消预约
     */
    private void cancelAppointRecord() {
        // Shows its own dialog because submitCancel returns before reaching its shared show call.
        LoadingDialog.show(this);
        // Sends the appointRecordId set in submitCancel, the logged-in doctor's id and name from
        // AppSession, and the stored reason.
        AppointCancelRequest appointCancelRequest = new AppointCancelRequest(this, appointRecordId, AppSession.doctorId, AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName(), cancelReason);
        appointCancelRequest.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int errorId, String errorType) {
                // Only error ids of 600 and above are toasted, while the event and the dismissal
                // happen on every failure.
                if (errorId >= 600) {  //处理错误 返回码
                    ToastHolder.ToastUtil.show(errorType);
                }
                EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                LoadingDialog.dismiss();
            }
        });
        appointCancelRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Here the code field of ResponseInfo decides; a non-200 code toasts msg and posts
                // no event.
                if (responseInfo.code != 200) {
                    ToastHolder.ToastUtil.show(responseInfo.msg, Toast.LENGTH_SHORT);
                    return;
                } else {
                    ActivityNavigator.finishActivities(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                    ToastHolder.ToastUtil.show("提交成功", Toast.LENGTH_SHORT);
                    //更新转诊列表
                    EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    TransferDetailActivity.launchTransferDetail(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);
                }
            }

        });
        appointCancelRequest.execute();
    }

    @Override
    public int getCancelType() {
        return 1;
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object out) {

    }

    @Override
    public void submitReason(CancleBusFragment.ReasonItem reasonItem) {
        // A null item is ignored, leaving cancelReason unchanged.
        if (reasonItem == null) {
            return;
        }
        cancelReason = reasonItem.detailText;
        // With isCancelAppoint set, submitCancel's isAdd check is skipped and CancelAppointRequest
        // is used.
        if (isCancelAppoint){
            cancelAppointWithReason(cancelReason);
        }else {
            submitCancel();
        }
    }

    /**
     * Requires appointRecords to be non-empty; the first record's id is sent as appointSourceId.
     */
    private void cancelAppointWithReason(String reason) {
        LoadingDialog.show(getActivity());
        final CancelAppointRequest request = new CancelAppointRequest();
        request.doctorId = AppSession.doctorId;
        request.cancelReason = reason;
        request.appointSourceId = appointRecords.get(0).getAppointRecordId();
        request.doctorName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName();

        // RequestHelper splits results into success and fail callbacks, so no code check is done
        // here. Unlike the other success paths, the detail screen is launched before the list
        // event is posted.
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                ActivityNavigator.finishActivities(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                ToastHolder.ToastUtil.show("提交成功", Toast.LENGTH_SHORT);
                //更新转诊列表
                TransferDetailActivity.launchTransferDetail(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);
                EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String msg) {
                // The fail message is toasted unconditionally, without the 600 threshold used in
                // the other paths.
                ToastHolder.ToastUtil.show(msg);
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
            }
        });

    }

    @Override
    public String getActionName() {
        // Action label and title strings supplied through CancelHost.
        return "取消转诊";
    }

    @Override
    public String getTitleText() {
        return "选择取消转诊的原因";
    }
}
