/*
 * Shows one doctor's page, built from the RankingInfo passed to start: his name as the title, a
 * like button and the number of likes. loadThumbsUp fetches that number into tv_empty when the
 * page opens and again after each successful like, so the shown count follows the server. Tapping
 * the count opens LikedUserListActivity for this doctor. The like sends a RankFeedbackRequest from
 * the logged-in doctor to the one shown.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.request.RankFeedbackRequest;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

/**
 * A doctor's homepage: name, department and the likes received; the logged-in doctor can like him,
 * and the likes open the list of who gave them.
 */
@Route(path = "/patient/doctorhomepage")
public class DoctorHompageActivty extends SysFragmentActivity {
    /**
     * Set once in onCreate from the intent extra; every request and click afterwards uses its
     * doctorId.
     */
    private Doctor doctor;

    /**
     * The RankingInfo travels as a Serializable extra under "rankingInfo", the key onCreate reads
     * back.
     */
    public static void start(Context context, RankingInfo info) {
        Intent intent = new Intent(context, DoctorHompageActivty.class);
        intent.putExtra("rankingInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        doctor = ((RankingInfo) getIntent().getSerializableExtra("rankingInfo")).doctor;
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(doctor.name);
        TextView like = (TextView) findViewById(PatientResources.IdRes2.tv_bottom);
        like.setText(PatientResources.StringRes2.ngr_patient_thumbs_up);
        // A doctor viewing his own page gets no like button; equals compares the two ids by value.
        like.setVisibility(doctor.doctorId.equals(AppSession.doctor.doctorId) ? View.GONE : View.VISIBLE);
        // The simple list layout's tv_empty view is reused to hold the like count and is made
        // visible here, since loadThumbsUp writes into it.
        TextView likes = (TextView) findViewById(PatientResources.IdRes2.tv_empty);
        likes.setVisibility(View.VISIBLE);
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.tv_bottom, PatientResources.IdRes2.tv_empty);
        loadThumbsUp();
    }

    /**
     * Writes result.data into the ngr_patient_thumbs_up_num string; a response of 12 shows that
     * string formatted with 12.
     */
    private void loadThumbsUp() {
        HttpClient.getInstance().create(PatientHttpApi.class).getDocThumbsUpNum(doctor.doctorId, "")
                .compose(RxTransformers.bindLifecycle(this.<ResultWrapper<Integer>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResultWrapper<Integer>>() {
                    @Override
                    public void onNext(ResultWrapper<Integer> result) {
                        ((TextView) findViewById(PatientResources.IdRes2.tv_empty)).setText(getString(PatientResources.StringRes2.ngr_patient_thumbs_up_num, result.data));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.tv_empty) {
            LikedUserListActivity.start(this, doctor.doctorId);
        } else if (id == PatientResources.IdRes2.tv_bottom) {
            // fromDoctorId is the doctor giving the like and doctorId the one receiving it, so a
            // like from doctor 7 on doctor 9's page sends fromDoctorId 7 and doctorId 9.
            RankFeedbackRequest request = new RankFeedbackRequest();
            request.doctorId = doctor.doctorId;
            request.fromDoctorId = AppSession.doctor.doctorId;
            HttpClient.getInstance().create(PatientHttpApi.class).rankThumbsUp(request)
                    .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<String>() {
                        @Override
                        public void onNext(String result) {
                            // Only a successful like triggers a reload, so the count is read again
                            // from the server rather than raised locally.
                            loadThumbsUp();
                        }
                    });
        }
    }
}
