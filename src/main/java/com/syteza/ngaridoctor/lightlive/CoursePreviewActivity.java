/*
 * The id and origin type come from the intent. loadCourse() fetches either the doctor's offline
 * course drafts (type 2) or the full course list, both asked with 0 and 100, and showCourse()
 * scans the answer for the matching id. Sharing is a two-step flow: first the patients with a chat
 * are listed in a dialog, then the course goes to the tapped patient. The assistant button opens
 * ChooseAssistantActivity for this course. Load errors appear in the name text; share errors
 * appear as toasts.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.ShareListAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.FollowChatService_queryPatientWithChatRequest;
import com.syteza.ngaridoctor.lightlive.https.FollowChatService_shareLiveCourseToChatRequest;
import com.syteza.ngaridoctor.lightlive.https.LiveCourseApi;
import com.syteza.ngaridoctor.lightlive.https.ShareLiveCourseBean;
import com.syteza.ngaridoctor.lightlive.https.response.AllCourseList;
import com.syteza.ngaridoctor.lightlive.https.response.DraftList;
import com.syteza.ngaridoctor.lightlive.https.response.ConsultService_findUnfinishedConsultForShareLiveCourseResponse;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The preview of one course ("courseId"; "type" says where it was opened from): its name,
 * speaker, time and introduction, with sharing to a patient's chat and the course assistants.
 * The course is looked up in the course list.
 */
@Route(path = "/lightlive/coursedetail")
public class CoursePreviewActivity extends SysFragmentActivity {
    private int courseId;
    private int type;
    private TextView nameView;
    private TextView infoView;
    private TextView introView;

    public static void start(Context context, int courseId, int type) {
        Intent intent = new Intent(context, CoursePreviewActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Both default to 0; any type other than 2 uses the full course list.
        courseId = intent.getIntExtra("courseId", 0);
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_course_preview);
        mHintView.getActionBar().setTitle("课程预览");
        nameView = (TextView) findViewById(R.id.tv_course_name);
        infoView = (TextView) findViewById(R.id.tv_course_info);
        introView = (TextView) findViewById(R.id.tv_course_intro);
        setClickableItems(R.id.btn_share, R.id.btn_assistant);
        loadCourse();
    }

    private void loadCourse() {
        // The loading state is cleared either in showCourse or in one of the two onError handlers.
        mHintView.showLoading();
        // an offline course (type 2) is among the doctor's offline courses, the others among all courses
        if (type == 2) {
            // Integer.parseInt requires AppSession.doctorId to hold a decimal integer, or it
            // throws before any request is made.
            HttpClient.getInstance().create(LiveCourseApi.class)
                    .findOfflineCourseDraftList(Integer.parseInt(AppSession.doctorId), 0, 100)
                    .compose(RxTransformers.<DraftList>applySchedulers())
                    .subscribe(new ResponseObserver<DraftList>() {
                        @Override
                        public void onNext(DraftList result) {
                            showCourse(result.courseList);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mHintView.hideLoading();
                            // The error message replaces the course name, so a failed load shows
                            // up as the title text.
                            nameView.setText(e.getMessage());
                        }
                    });
            return;
        }
        HttpClient.getInstance().create(LiveCourseApi.class)
                .searchAllCourseList("全部", 0, 100)
                .compose(RxTransformers.<AllCourseList>applySchedulers())
                .subscribe(new ResponseObserver<AllCourseList>() {
                    @Override
                    public void onNext(AllCourseList result) {
                        showCourse(result.courseList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mHintView.hideLoading();
                        nameView.setText(e.getMessage());
                    }
                });
    }

    private void showCourse(List<CourseBean> courses) {
        mHintView.hideLoading();
        // A null list is treated as empty and ends in the not-found text.
        for (CourseBean course : courses == null ? new ArrayList<CourseBean>() : courses) {
            // The first match wins: courseId 12 against ids 5, 12, 12 fills the views from the
            // second entry and returns.
            if (course.courseId == courseId) {
                nameView.setText(course.courseName);
                // Speaker, start time and status text are joined into one line, separated by two
                // spaces each.
                infoView.setText(course.speakerName + "  " + course.startTime + "  " + course.courseStatusText);
                introView.setText(course.courseIntroduce);
                return;
            }
        }
        // Reached when no returned course has this id, including a course outside the range the
        // request asked for.
        nameView.setText("课程不存在");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            choosePatient();
        } else if (v.getId() == R.id.btn_assistant) {
            ChooseAssistantActivity.start(this, courseId);
        }
    }

    /** Lists the patients with a chat; the picked one gets the course in the chat. */
    private void choosePatient() {
        // doctorId must parse as an integer, as above; index 0 and limit 100 request one batch of
        // patients.
        FollowChatService_queryPatientWithChatRequest request = new FollowChatService_queryPatientWithChatRequest();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.index = 0;
        request.limit = 100;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable result) {
                // The result is cast to this list type. The dialog rows and the tapped index both
                // refer to this same list, so which selects the matching patient's mpiId.
                final ConsultService_findUnfinishedConsultForShareLiveCourseResponse patients = (ConsultService_findUnfinishedConsultForShareLiveCourseResponse) result;
                // A null or empty answer gives a toast and no dialog.
                if (patients == null || patients.isEmpty()) {
                    ToastUtil.show("暂无可分享的患者");
                    return;
                }
                new AlertDialog.Builder(CoursePreviewActivity.this).setTitle("分享给患者")
                        .setAdapter(new ShareListAdapter(CoursePreviewActivity.this, patients), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's position in the adapter built over
                                // patients.
                                share(patients.get(which).mpiId);
                            }
                        }).show();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private void share(String mpiId) {
        FollowChatService_shareLiveCourseToChatRequest request = new FollowChatService_shareLiveCourseToChatRequest();
        // The bean carries the doctor, course and patient ids, and the request holds it as
        // liveCourseBean.
        request.liveCourseBean = new ShareLiveCourseBean();
        request.liveCourseBean.doctorId = Integer.parseInt(AppSession.doctorId);
        request.liveCourseBean.courseId = courseId;
        request.liveCourseBean.mpiId = mpiId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable result) {
                // Success only shows a toast; the preview is not reloaded and no dialog is left
                // open.
                ToastUtil.show("分享成功");
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
