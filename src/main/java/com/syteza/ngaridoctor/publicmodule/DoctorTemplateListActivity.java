/*
 * Lists the signed-in doctor's templates for the bussType passed to start, and reports the one
 * tapped. onResume posts a TemplatesRequest (service id plus method name) through RequestHelper
 * and puts the result into the ListView. A tap posts a TemplateEvent on the default EventBus and
 * finishes, so the picked template reaches whichever subscriber is registered.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.publicmodule.adapter.DoctorTemplateAdapter;

import de.greenrobot.event.EventBus;
import eh.entity.base.Doctortemp;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The doctor's reply templates of one business type; the one picked goes out as a TemplateEvent.
 */
public class DoctorTemplateListActivity extends SysFragmentActivity {

    /**
     * Carries the picked template to subscribers; it is posted once per pick.
     */
    public static class TemplateEvent {
        private final Doctortemp template;

        public TemplateEvent(Doctortemp template) {
            this.template = template;
        }

        public Doctortemp getTemplate() {
            return template;
        }
    }

    private ListView listView;

    /**
     * bussType travels as an intent extra and is read back on each resume.
     */
    public static void start(Context context, String bussType) {
        context.startActivity(new Intent(context, DoctorTemplateListActivity.class).putExtra("bussType", bussType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentViewWithHintActionBar(listView);
        mHintView.getActionBar().setTitle("选择模板");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's element, which is a Doctortemp because
                // the adapter is built from the fetched list.
                EventBus.getDefault().post(new TemplateEvent((Doctortemp) parent.getItemAtPosition(position)));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, so the list reloads each time the screen comes back to
        // the front.
        TemplatesRequest request = new TemplatesRequest();
        // AppSession.doctorId is a string; parseInt throws NumberFormatException if it is not a
        // number.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.bussType = getIntent().getStringExtra("bussType");
        // No error callback is passed, so a failed request leaves the list as it was.
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<Doctortemp>>() {
            @Override
            public void onSuccess(ArrayList<Doctortemp> templates) {
                listView.setAdapter(new DoctorTemplateAdapter(DoctorTemplateListActivity.this, templates));
            }
        }, null);
    }

    /**
     * Serialised as the request body, with doctorId and bussType as its fields.
     */
    public static class TemplatesRequest implements BaseRequest {
        public int doctorId;
        public String bussType;

        @Override
        public String getServiceId() {
            return "eh.doctorTempService";
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getMethod() {
            return "findByDoctorIdAndBussType";
        }

        @Override
        public Type getResponseClass() {
            // The TypeReference subclass keeps the generic type ArrayList<Doctortemp>, which a
            // plain Class object would lose, so the response is parsed into Doctortemp elements.
            return new TypeReference<ArrayList<Doctortemp>>() {
            }.getType();
        }
    }
}
