/*
 * Lets the doctor pick a course assistant from patients with a chat. loadPatients fetches up to
 * 100 patients, drops those whose mpiId is in the chosen list, and fills allPatients; filter
 * copies the matching names into shownPatients, which the ShareListAdapter displays. Each change
 * in the search box refilters. A tap sends AddCourseAssistantRequest for the tapped patient; on
 * success it posts ChooseAssistantActivity.RefreshEvent and closes, and a failed request shows the
 * server message as a toast.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.adapter.ShareListAdapter;
import com.syteza.ngaridoctor.lightlive.bean.ShareBean;
import com.syteza.ngaridoctor.lightlive.https.FollowChatService_queryPatientWithChatRequest;
import com.syteza.ngaridoctor.lightlive.https.response.ConsultService_findUnfinishedConsultForShareLiveCourseResponse;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a course assistant among the doctor's patients with a chat ("mpiIds": those already
 * chosen, left out), filtered by the typed name. The picked patient is added to the course and
 * the assistant list reloads (ChooseAssistantActivity.RefreshEvent).
 */
public class SearchPatientActivity extends SysFragmentActivity {
    private int courseId;
    /**
     * Null when the "mpiIds" extra is absent; loadPatients treats null as nothing chosen.
     */
    private ArrayList<String> chosenMpiIds;
    /**
     * Every loaded, unchosen patient; only loadPatients adds to it, and filter reads from it.
     */
    private final List<ShareBean> allPatients = new ArrayList<>();
    /**
     * The filtered view of allPatients that the adapter shows; list positions index this list, not
     * allPatients.
     */
    private final List<ShareBean> shownPatients = new ArrayList<>();
    private ListView listView;

    /**
     * Starts with an empty chosen list, so no patient is left out.
     */
    public static void start(Context context, int courseId) {
        start(context, courseId, new ArrayList<String>());
    }

    public static void start(Context context, int courseId, ArrayList<String> mpiIds) {
        Intent intent = new Intent(context, SearchPatientActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("mpiIds", mpiIds);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        courseId = intent.getIntExtra("courseId", 0);
        chosenMpiIds = (ArrayList<String>) intent.getSerializableExtra("mpiIds");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_search_patient);
        mHintView.getActionBar().setTitle("添加课程助理");
        listView = (ListView) findViewById(R.id.lv_patient);
        listView.setAdapter(new ShareListAdapter(this, shownPatients));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addAssistant(shownPatients.get(position).mpiId);
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that leading or trailing spaces do not stop a match; for example,
                // typing " ab " searches for "ab".
                filter(s.toString().trim());
            }
        });
        loadPatients();
    }

    private void loadPatients() {
        FollowChatService_queryPatientWithChatRequest request = new FollowChatService_queryPatientWithChatRequest();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.index = 0;
        // Only the first 100 patients are fetched; any beyond that cannot be picked here.
        request.limit = 100;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable result) {
                for (ShareBean patient : (ConsultService_findUnfinishedConsultForShareLiveCourseResponse) result) {
                    // Skips patients already chosen as assistants, compared by mpiId.
                    if (chosenMpiIds == null || !chosenMpiIds.contains(patient.mpiId)) {
                        allPatients.add(patient);
                    }
                }
                // An empty keyword matches every patient with a non-null name, so this shows the
                // full list whatever is typed in the search box at that moment.
                filter("");
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private void filter(String keyword) {
        shownPatients.clear();
        for (ShareBean patient : allPatients) {
            // The match is a case-sensitive substring test; a patient with a null name never
            // shows, even for an empty keyword.
            if (patient.patientName != null && patient.patientName.contains(keyword)) {
                shownPatients.add(patient);
            }
        }
        ((ShareListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adds the patient to courseId as an assistant. On success it posts
     * ChooseAssistantActivity.RefreshEvent to any subscriber and then finishes; on failure the
     * screen stays open and shows a toast.
     */
    private void addAssistant(String mpiId) {
        AddCourseAssistantRequest request = new AddCourseAssistantRequest();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.courseId = courseId;
        request.mpiId = mpiId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable result) {
                EventBus.getDefault().post(new ChooseAssistantActivity.RefreshEvent());
                finish();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /** Adds a patient to the course as an assistant. */
    @JsonPropertyOrder({"doctorId", "courseId", "mpiId"})
    public static class AddCourseAssistantRequest implements BaseRequest {
        // Jackson writes the fields in the order set by @JsonPropertyOrder: doctorId, courseId,
        // mpiId.
        public int doctorId;
        public int courseId;
        public String mpiId;

        @Override
        public String getServiceId() {
            return "live.courseMemberService";
        }

        @Override
        public String getMethod() {
            return "addCourseAssistant";
        }

        @Override
        public Type getResponseClass() {
            // No response type is given; the success callback acts only on the fact of success and
            // ignores the result.
            return null;
        }

        @Override
        public String getUrl() {
            // Null URL, as CourseMemberService_findCourseAssistantListByIdRequest also returns.
            return null;
        }
    }
}
