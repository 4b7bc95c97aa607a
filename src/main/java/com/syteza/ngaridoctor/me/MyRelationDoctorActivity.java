/*
 * Lists the doctors linked to one doctor. The id comes in as an extra, and RelationDoctorsRequest
 * asks findRelationDoctorsByDoctorId of eh.relationDoctorService for the doctors. The answer
 * becomes the adapter of a RecyclerView placed in the shared layout's fragment container. The top
 * bar reuses GuanzhuActivity.topbarParam with its own title, and its left button closes the page.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.me.data.MyRelationDoctorListAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The doctors that the given doctor follows (eh.relationDoctorService), under the bar with its title and back.
 */
public class MyRelationDoctorActivity extends SysFragmentActivity {

    /**
     * doctorId must not be null, because it is unboxed before it is put in the intent.
     */
    public static void start(Activity activity, Integer doctorId) {
        activity.startActivity(new Intent(activity, MyRelationDoctorActivity.class).putExtra("doctorId", doctorId.intValue()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_guanzhu, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(recyclerView);
        RelationDoctorsRequest request = new RelationDoctorsRequest();
        // Without the extra, the request asks for doctor 0.
        request.doctorId = getIntent().getIntExtra("doctorId", 0);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<Doctor>>() {
            @Override
            public void onSuccess(ArrayList<Doctor> doctors) {
                // The adapter is only created once the list arrives, so until then the
                // RecyclerView has none.
                recyclerView.setAdapter(new MyRelationDoctorListAdapter<>(doctors, R.layout.item_group));
            }
        }, null);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        return GuanzhuActivity.topbarParam(this, tag, R.string.guanzhu);
    }

    @Override
    public void handle(View view, Object params) {
        if (view != null && view.getId() == com.tortalix.common.R.id.left) {
            finish();
        }
    }

    /**
     * Names the remote service and method, and its public doctorId field holds the id to ask
     * about.
     */
    public static class RelationDoctorsRequest implements BaseRequest {
        public int doctorId;

        @Override
        public String getServiceId() {
            return "eh.relationDoctorService";
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getMethod() {
            return "findRelationDoctorsByDoctorId";
        }

        @Override
        public Type getResponseClass() {
            // The anonymous TypeReference subclass keeps the full ArrayList<Doctor> type, which a
            // plain class literal would lose to erasure, so the answer can be read as a list of
            // Doctor.
            return new TypeReference<ArrayList<Doctor>>() {
            }.getType();
        }
    }
}
