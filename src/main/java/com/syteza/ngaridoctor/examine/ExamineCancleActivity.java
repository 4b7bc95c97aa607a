/*
 * Collects a cancellation reason for a check or lab request and sends it to the server. start()
 * passes the request id and a type: type 0 cancels through the CancelCheckRequest action, type 1
 * through ExamService.cancelLabRecord, and any other type sends nothing. The reason list is shown
 * by CancleBusFragment. This activity supplies the action name, title and cancel code through the
 * CancelHost methods and receives the chosen reason in submitReason. After a successful cancel it
 * posts a RefreshEvent on EventBus and closes.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.CancelCheckRequest;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.publicmodule.canclereason.CancleBusFragment;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamineCancleActivity extends SysFragmentActivity implements CancleBusFragment.CancelHost {
    private int checkRequestId;
    private int      cancelType;
    /**
     * Set when a reason is submitted, before the request is sent; handleBack uses it to decide
     * whether to ask for confirmation.
     */
    private String cancelReason;

    public static void start(Context context, int checkRequestId, int type) {
        Intent intent = new Intent(context, ExamineCancleActivity.class);
        intent.putExtra("checkRequestId", checkRequestId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkRequestId = getIntent().getIntExtra("checkRequestId", 0);
        // A missing type extra gives 0, which takes the check-request path.
        cancelType=getIntent().getIntExtra("type",0);
    }

    @Override
    public Fragment initRootFragment() {
        return new CancleBusFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void showBackConfirmDialog() {
        String options1 = getString(R.string.cancel);
        String options2 = getString(R.string.save_back);
        String title = getString(R.string.back_not_save);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(title);
        builder.setPositiveButton(options1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button is the one that leaves: it finishes the activity, while the positive
        // button only closes the dialog.
        builder.setNegativeButton(options2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ExamineCancleActivity.this.finish();
                dialog.dismiss();
            }
        });
        final CustomDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Colours are applied in onShow because the dialog's buttons can only be fetched
                // once it has been shown.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ExamineCancleActivity.this, R.color.ngr_textColorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ExamineCancleActivity.this, R.color.textColorBlue));

            }
        });
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llback) {
            handleBack();
        } else if (v.getId() == R.id.llrigtht) {
        }
    }

    /**
     * Leaves at once if no reason has been submitted; otherwise asks for confirmation first.
     */
    private void handleBack() {
        if (!StringUtils.isEmpty(cancelReason)) {
            showBackConfirmDialog();
        } else {
            finish();
        }
    }
    private  void  cancelExamine(String reason){
        if(cancelType==0){

            final CancelCheckRequest requestList=new CancelCheckRequest(this,checkRequestId,reason);
            requestList.setFailCallback(new ActionCallbacks.FailCallback(){

                @Override
                public void processFail(int actionId, String msg) {
                    ToastHolder.ToastUtil.show(msg);
                }
            });
            requestList.setSuccessListener(new ActionCallbacks.RequestSuccessListener(){

                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    // Success is found by searching the raw response for the text "code":200
                    // instead of parsing it; any other reply is parsed for its "msg" field and
                    // shown, and unparsable JSON is only logged.
                    if (stringResponseInfo.result.contains("\"code\":200")) {
                        // RefreshEvent lets any screen on EventBus reload its list before this
                        // activity closes.
                        EventBus.getDefault().post(new RefreshEvent());
                        ToastHolder.ToastUtil.show(ExamineCancleActivity.this.getString(R.string.ngr_examine_zhuanzhen_cancelsucess), Toast.LENGTH_SHORT);
                        ExamineCancleActivity.this.finish();
                    } else {
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            ToastHolder.ToastUtil.show(object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            requestList.send();


        }else if(cancelType==1){
            HttpClient.getInstance().create(ExamService.class).cancelLabRecord(checkRequestId,reason).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver<Boolean>() {

                public void handleResult(Boolean success){
                    // Any value delivered to onNext counts as success, false included; failures
                    // reach only onError as a toast.
                    EventBus.getDefault().post(new RefreshEvent());
                    ToastHolder.ToastUtil.show(ExamineCancleActivity.this.getString(R.string.ngr_examine_zhuanzhen_cancelsucess), Toast.LENGTH_SHORT);
                    ExamineCancleActivity.this.finish();
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    handleResult(aBoolean);
                }

                @Override
                public void onError(Throwable e) {
                    ToastHolder.ToastUtil.show(e.getMessage());
                }
            });
        }
    }

    /**
     * Type 0 gets the check wording; type 1 and any other value get the lab-test wording.
     */
    @Override
    public String getActionName() {
        if(cancelType==0)
            return "取消检查";
        else if(cancelType==1)
            return "取消检验";
        else
            return "取消检验";
    }

    @Override
    public String getTitleText() {
        if(cancelType==0)
            return "选择取消检查的原因";
        else if(cancelType==1)
            return "选择取消检验的原因";
        else
            return "选择取消检验的原因";
    }

    /**
     * Type 1 maps to 1002, and type 0 and any other value map to 1001.
     */
    @Override
    public int getCancelType() {
        if(cancelType==0)
            return 1001;
        else if(cancelType==1)
            return 1002;
        else
            return 1001;
    }

    @Override
    public void submitReason(CancleBusFragment.ReasonItem reason) {
        // A null selection is ignored, so nothing is stored or sent.
        if (reason == null) {
            return;
        }
        cancelReason = reason.detailText;
        cancelExamine(reason.detailText);

    }
}
