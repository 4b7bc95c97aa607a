/*
 * Lets the doctor pick consultation types from a list, with a SimpleListSelectFragment as the root
 * and this activity as its ReasonSelectListener. start passes any earlier selection as the "data"
 * extra, which resloveIntent reads back. After a login check, onCreate fetches the types for the
 * doctor's organ, turns each into a BusReasonBean and either restores the earlier choices or
 * checks type 1 by default. When the fragment validates a selection, the list is posted on the
 * default EventBus as a ClinicTypeBean and the activity finishes.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.bean.ClinicTypeBean;
import com.syteza.ngaridoctor.consultation.bean.MeetclinicType;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.publicmodule.canclereason.SimpleListSelectFragment;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.BusReasonBean;

import java.util.ArrayList;

public class ConsultationTypeListActivity extends SysFragmentActivity implements SimpleListSelectFragment.ReasonSelectListener {
    private SimpleListSelectFragment listFragment;
    /**
     * Null when no "data" extra was given; it is then treated like an empty selection, and type 1
     * is checked by default.
     */
    private ArrayList<BusReasonBean> selectedReasons;


    public static void start(Context context, ArrayList<BusReasonBean> list) {
        Intent intent = new Intent(context, ConsultationTypeListActivity.class);
        intent.putExtra("data", list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!AppSession.getInstance().checkLogin(this)){
            return;
        }

        // Runs only after the login check passes. onNext relies on listFragment having already
        // been created by initRootFragment.
        loadClinicTypes();
    }

    private void loadClinicTypes() {
        LoadingDialog.show(getActivity());
        // The request takes the doctor's organ and 0. It is composed with
        // bindUntilEvent(ActivityEvent.DESTROY), so results that arrive after the activity is
        // destroyed are dropped.
        HttpClient.getInstance().create(ConsultationApi.class)
                .getConsultationTypes(AppSession.doctor.organ, 0)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<MeetclinicType>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<MeetclinicType>>() {

                    @Override
                    public void onNext(ArrayList<MeetclinicType> result) {
                        LoadingDialog.dismiss();
                        ArrayList<BusReasonBean> reasonBeens = new ArrayList<>();
                        for (MeetclinicType meetclinicType : result) {
                            // Key 1 is built with the first flag true, key 99 with the second flag
                            // true, and every other key with both flags false.
                            if (1 == meetclinicType.keyTxt) {
                                reasonBeens.add(new BusReasonBean(meetclinicType.keyTxt, meetclinicType.valueTxt, "", true, false));
                            } else if (99 == meetclinicType.keyTxt) {
                                reasonBeens.add(new BusReasonBean(meetclinicType.keyTxt, meetclinicType.valueTxt, "", false, true));
                            } else {
                                reasonBeens.add(new BusReasonBean(meetclinicType.keyTxt, meetclinicType.valueTxt, "", false, false));
                            }
                        }
                        for (BusReasonBean reason : reasonBeens) {
                            // With an earlier selection, each reason copies isChecked from the
                            // selected entry with the same id, and copies its text only if that
                            // entry is marked as the other reason. Without one, the first reason
                            // whose id is 1 is checked and the loop stops: types [3, 1, 99] leave
                            // only 1 checked.
                            if (CollectionUtils.isNotEmpty(selectedReasons)) {
                                for (BusReasonBean selected : selectedReasons) {
                                    if (reason.id == selected.id) {
                                        reason.isChecked = selected.isChecked;
                                        if (selected.isOtherReason) {
                                            reason.reasonContent = selected.reasonContent;
                                        }
                                    }
                                }
                            } else {
                                if (1 == reason.id) {
                                    reason.isChecked = true;
                                    break;
                                }
                            }
                        }
                        listFragment.updateReasons(reasonBeens);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading dialog is closed and the error message is shown;
                        // the list stays as it was.
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // An unchecked cast of the extra that start put in.
        selectedReasons = (ArrayList<BusReasonBean>) intent.getSerializableExtra("data");
    }

    @Override
    public Fragment initRootFragment() {
        listFragment = new SimpleListSelectFragment();
        return listFragment;
    }

    @Override
    public String getDialogTitle() {
        return getString(AppResources.string.ngr_consult_clinic_type);
    }

    @Override
    public boolean validateReasons(ArrayList<BusReasonBean> reasons) {
        // The selection goes out through EventBus rather than an activity result, so only
        // subscribers to ClinicTypeBean receive it; returning true follows the post and the
        // finish.
        ClinicTypeBean eventBean = new ClinicTypeBean();
        eventBean.result = reasons;
        EventBus.getDefault().post(eventBean);
        finish();
        return true;
    }

    @Override
    public void submitReasons(ArrayList<BusReasonBean> selectedReason) {

    }

    @Override
    public boolean isConfirmVisible() {
        return false;
    }

    @Override
    public int getSelectMode() {
        return 0;
    }

    @Override
    public String getHintText() {
        return "";
    }
}
