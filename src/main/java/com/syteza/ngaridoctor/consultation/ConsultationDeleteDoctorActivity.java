/*
 * Lets the doctor withdraw invited doctors from a consultation. onCreate loads the consultation
 * detail and keeps, for each invited doctor whose exeStatus is below STATUS_COMPLETE, the doctor
 * and his result id in two parallel lists shown as a multi-choice list. Confirm sends one
 * refuseConsultation call per checked result id with a fixed reason, counts replies down in
 * pending, and once the last reply arrives posts InformRefreshEvent and closes. Any other click
 * closes the page at once.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * 删除会诊医生：列出尚未完成的受邀医生，勾选后逐个撤下（该医生的会诊单按拒绝处理）。
 */
public class ConsultationDeleteDoctorActivity extends SysFragmentActivity {
    private int meetClinicId;
    private final ArrayList<Doctor> doctors = new ArrayList<>();
    /**
     * Index-aligned with doctors and the list rows: entry i is the result id of the doctor in row
     * i.
     */
    private final ArrayList<Integer> resultIds = new ArrayList<>();
    private ListView listView;
    /**
     * Requests still awaiting a reply; set before the calls go out and decremented once per reply,
     * success or error.
     */
    private int pending;

    public static void start(Context context, Integer meetClinicId) {
        Intent intent = new Intent(context, ConsultationDeleteDoctorActivity.class);
        // A null meetClinicId throws here on unboxing.
        intent.putExtra("meetclinicId", meetClinicId.intValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_expect_dic_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.btn_confirm});
        HttpClient.getInstance().create(ConsultationApi.class)
                .getConsultationDetail(meetClinicId, AppSession.doctor.getDoctorId().intValue(), 0, 0)
                .compose(RxTransformers.<MeetClinicDetailResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<MeetClinicDetailResponse>() {
                    @Override
                    public void onNext(MeetClinicDetailResponse detail) {
                        ArrayList<String> names = new ArrayList<>();
                        if (detail.inDoctors != null) {
                            for (int k = 0; k < detail.inDoctors.size(); k++) {
                                MeetClinicDetailResponse.InDoctor in = detail.inDoctors.get(k);
                                // Only unfinished invitations are offered; a doctor at or past
                                // STATUS_COMPLETE cannot be withdrawn.
                                if (in.exeStatus < MeetClinicDetailResponse.STATUS_COMPLETE) {
                                    doctors.add(in.doc);
                                    // Reads meetClinicResultIds at the same index k, so that list
                                    // must line up with inDoctors.
                                    resultIds.add(detail.meetClinicResultIds.get(k));
                                    names.add(in.doc.getName());
                                }
                            }
                        }
                        // The adapter is set only when the detail arrives; before that nothing is
                        // checked, and confirm just closes.
                        listView.setAdapter(new ArrayAdapter<>(ConsultationDeleteDoctorActivity.this, android.R.layout.simple_list_item_multiple_choice, names));
                    }
                });
    }

    @Override
    public void resloveIntent(Intent intent) {
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
    }

    @Override
    public void onClick(View v) {
        // Back (left) and any other clickable view simply close the page.
        if (v.getId() != AppResources.id.btn_confirm) {
            finish();
            return;
        }
        ArrayList<Integer> removed = new ArrayList<>();
        for (int i = 0; i < doctors.size(); i++) {
            if (listView.isItemChecked(i)) {
                removed.add(resultIds.get(i));
            }
        }
        // Nothing checked: close without calling the server or posting a refresh.
        if (removed.isEmpty()) {
            finish();
            return;
        }
        // Set before any request is sent, so no reply can bring the count to zero while calls
        // remain to be made.
        pending = removed.size();
        LoadingDialog.show(this);
        // Example: with two rows checked, pending starts at 2; the first reply makes it 1, the
        // second 0, which dismisses the dialog and finishes.
        for (Integer resultId : removed) {
            // the invited doctor's result is refused on his behalf
            HttpClient.getInstance().create(ConsultationApi.class)
                    .refuseConsultation(meetClinicId, getString(AppResources.string.ngr_consult_delete_doctor_reason), resultId.intValue())
                    .compose(RxTransformers.<Boolean>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean ok) {
                            done();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(e.getMessage());
                            done();
                        }
                    });
        }
    }

    private void done() {
        // Runs on every reply, so a failed refusal still counts and the refresh is posted even if
        // some calls failed, letting listening pages reload.
        if (--pending == 0) {
            LoadingDialog.dismiss();
            EventBus.getDefault().post(new InformRefreshEvent());
            finish();
        }
    }
}
