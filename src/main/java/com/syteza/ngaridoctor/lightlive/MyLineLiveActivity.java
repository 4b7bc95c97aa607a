/*
 * Lists the doctor's offline course drafts. onCreate wires a CourseListAdapter over the courses
 * list, then loadCourses fetches the first page from LiveCourseApi and refills that same list in
 * place. A tap opens CoursePreviewActivity for the tapped course, passing 2 as the third argument.
 * An empty result shows emptyView instead; a failed request shows emptyView with the error's
 * message.
 */
package com.syteza.ngaridoctor.lightlive;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.CourseListAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.LiveCourseApi;
import com.syteza.ngaridoctor.lightlive.https.response.DraftList;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's offline courses (the offline drafts); a tap opens the course preview.
 */
@Route(path = "/lightlive/line")
public class MyLineLiveActivity extends SysFragmentActivity {
    private ListView listView;
    private TextView emptyView;
    /**
     * Owned here and shared by reference with the adapter, so it must be changed in place, not
     * reassigned, and each change followed by notifyDataSetChanged.
     */
    private final List<CourseBean> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_line);
        mHintView.getActionBar().setTitle("线下课程");
        listView = (ListView) findViewById(R.id.lv_course);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView.setAdapter(new CourseListAdapter(courses, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoursePreviewActivity.start(MyLineLiveActivity.this, courses.get(position).courseId, 2);
            }
        });
        loadCourses();
    }

    private void loadCourses() {
        // Requests index 0 with a limit of 20, so at most the first 20 drafts show;
        // Integer.parseInt throws NumberFormatException if AppSession.doctorId is not numeric.
        HttpClient.getInstance().create(LiveCourseApi.class)
                .findOfflineCourseDraftList(Integer.parseInt(AppSession.doctorId), 0, 20)
                .compose(RxTransformers.<DraftList>applySchedulers())
                .subscribe(new ResponseObserver<DraftList>() {
                    @Override
                    public void onNext(DraftList result) {
                        // Clearing first makes a reload replace the rows rather than append to
                        // them; a null courseList leaves the list empty and so shows emptyView.
                        courses.clear();
                        if (result.courseList != null) {
                            courses.addAll(result.courseList);
                        }
                        ((CourseListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        emptyView.setText(e.getMessage());
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
