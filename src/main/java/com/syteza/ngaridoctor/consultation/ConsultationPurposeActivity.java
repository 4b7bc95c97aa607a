/*
 * Lets the user pick consultation purposes from a list fetched from the server for the doctor's
 * organ. The list is shown in a SimpleListSelectFragment, which calls back through the
 * ReasonSelectListener methods here. Selections passed in at launch are stored by resloveIntent
 * and merged into the fetched list by id; with none passed, the entry with id 1 starts checked. On
 * submit, any checked free-text reason must have content, and then the whole list is posted on the
 * default EventBus as a ClinicPurposeBean before the screen closes.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.bean.ClinicPurposeBean;
import com.syteza.ngaridoctor.consultation.bean.MeetclinicType;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.publicmodule.canclereason.SimpleListSelectFragment;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.BusReasonBean;

import java.util.ArrayList;

public class ConsultationPurposeActivity extends SysFragmentActivity implements SimpleListSelectFragment.ReasonSelectListener {
    /**
     * Earlier selections go in the "data" extra, which resloveIntent reads back into
     * selectedReasons.
     */
    public static void start(Context context,ArrayList<BusReasonBean> busReasonBeans){
        Intent starter = new Intent(context, ConsultationPurposeActivity.class);
        starter.putExtra("data",busReasonBeans);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the purpose list is never requested.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        loadPurposes();
    }

    private SimpleListSelectFragment simpleListFragment;
    private ArrayList<BusReasonBean> selectedReasons;

    private void loadPurposes(){
        LoadingDialog.show(getActivity());
        // Requests types for the doctor's organ id with 1 as the second argument. The subscription
        // is bound with bindUntilEvent(DESTROY) so it is tied to this activity's life.
        HttpClient.getInstance().create(ConsultationApi.class).getConsultationTypes(AppSession.doctor.organ.intValue(),1)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object obj) {
                        // The response body is cast unchecked to a list of MeetclinicType.
                        ArrayList<MeetclinicType> list = (ArrayList<MeetclinicType>)obj;
                        handleTypes(list);
                    }

                    public void handleTypes(ArrayList<MeetclinicType> list){
                        LoadingDialog.dismiss();
                        ArrayList<BusReasonBean> busReasons= new ArrayList<BusReasonBean>();
                        // Type keys 1 and 99 each get their own pair of flags in the bean
                        // constructor, and every other key gets false for both.
                        for (MeetclinicType type:list) {
                            if (1 == type.keyTxt) {
                                busReasons.add(new BusReasonBean(type.keyTxt, type.valueTxt, "",true,false));
                            } else if (99 == type.keyTxt) {
                                busReasons.add(new BusReasonBean(type.keyTxt, type.valueTxt, "",false,true));
                            }else{
                                busReasons.add(new BusReasonBean(type.keyTxt, type.valueTxt, "",false,false));
                            }
                        }

                        for (BusReasonBean bean:busReasons) {
                            // With earlier selections, each fetched bean copies the checked state
                            // of the selection with the same id. It also takes that selection's
                            // typed text when the selection is a free-text reason, so a passed-in
                            // id 99 with text keeps both when the list is reopened.
                            if(CollectionUtils.isNotEmpty(selectedReasons)){
                                for (BusReasonBean selected:selectedReasons) {
                                    if(bean.id==selected.id){
                                        bean.isChecked = selected.isChecked;
                                        if(selected.isOtherReason)
                                            bean.reasonContent = selected.reasonContent;
                                    }
                                }
                            }else{
                                // With no earlier selections, the first bean with id 1 is checked
                                // and the loop ends there.
                                if(1 == bean.id) {
                                    bean.isChecked = true;
                                    break;
                                }
                            }
                        }
                        // Relies on initRootFragment having already created simpleListFragment.
                        simpleListFragment.updateReasons(busReasons);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // On failure the dialog is closed and the error message is shown, and the
                        // fragment never receives a list.
                        ToastUtil.show(e.getMessage());
                    }
                });

    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Stores the previous selections that handleTypes merges into the fetched list.
        selectedReasons = (ArrayList<BusReasonBean>)intent.getSerializableExtra("data");
    }

    @Override
    public Fragment initRootFragment() {
        simpleListFragment = new SimpleListSelectFragment();
        return simpleListFragment;
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.ngr_consult_clinic_purpose);
    }

    @Override
    public String getHintText() {
        return "";
    }

    @Override
    public int getSelectMode() {
        return 1;
    }

    @Override
    public boolean isConfirmVisible() {
        return true;
    }

    @Override
    public void submitReasons(ArrayList<BusReasonBean> list) {
        // A checked free-text reason with empty content blocks submission with a tip dialog, and
        // nothing is posted.
        for (BusReasonBean bean:list) {
            if(bean.isChecked && bean.isOtherReason){
                if(StringUtils.isEmpty(bean.reasonContent)){
                    showTipDialog("请输入会诊目的");
                    return;
                }
            }
        }
        ClinicPurposeBean clinicPurposeBean = new ClinicPurposeBean();
        // The full list is sent, unchecked entries included, so the receiver sees every fetched
        // purpose.
        clinicPurposeBean.result = list;
        EventBus.getDefault().post(clinicPurposeBean);
        ToastUtil.show(getString(R.string.successful_submission));
        finish();
    }

    @Override
    public boolean validateReasons(ArrayList<BusReasonBean> list) {
        // Only the first checked free-text reason with typed content matters. For that entry the
        // confirm dialog is shown and false is returned, and the dialog's exit button then
        // finishes the activity. If there is no such entry, true is returned and no dialog
        // appears.
        for(BusReasonBean bean:list){
            if(bean.isChecked && bean.isOtherReason && !StringUtils.isEmpty(bean.reasonContent)){
                //弹窗 当前内容没保存，确定退出吗？
                CustomDialog.showConfirmDialog(getActivity(),
                        "当前内容没保存，确定退出吗？",
                        "取消", "退出", null,
                        new ConfirmListener() {
                            @Override
                            public void confirminterface() {
                                finish();
                            }
                        });
                return false;
            }
        }
        return true;
    }
    private void showTipDialog(String msg) {
        CustomDialog.AlertDialogBuilder dialogBuilder=new CustomDialog.AlertDialogBuilder(getActivity());
        dialogBuilder.setMessage(msg);
        // The single button only dismisses the dialog, leaving the user on the list to fill in the
        // text.
        dialogBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }
}
