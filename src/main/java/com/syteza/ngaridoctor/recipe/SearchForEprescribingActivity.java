/*
 * Lets the doctor look up patients and start a prescription for one. Tapping submit trims the
 * search box and, if it is not empty, sends a MultiFieldPatientSearch with the doctor's id and the
 * same text in all three search fields. The body array of the reply is parsed into the patients
 * list that the adapter shows. Tapping a row hands that patient to RecipeStarter's completeness
 * check.
 */
package com.syteza.ngaridoctor.recipe;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.MultiFieldPatientSearch;
import com.syteza.ngaridoctor.recipe.common.RecipeStarter;

import eh.entity.mpi.Patient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds one of the doctor's patients by name, id card or mobile to write a prescription for; a
 * picked patient is checked for completeness and then handed to the prescription screen.
 */
@Route(path = "/recipe/searchforeprescribing")
public class SearchForEprescribingActivity extends SysFragmentActivity {
    /**
     * The adapter's own list; it is refilled in place on each reply.
     */
    private final ArrayList<Patient> patients = new ArrayList<>();
    private ArrayAdapter<Patient> adapter;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_search_patient);
        searchEdit = findView(R.id.edittext_content);
        ListView listView = findView(R.id.listview);
        // The base getView sets the name view from the item's toString; the override then writes
        // the patient name there and the mobile beside it.
        adapter = new ArrayAdapter<Patient>(this, R.layout.ngr_recipe_item_line, R.id.textview_name, patients) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Patient patient = patients.get(position);
                ((TextView) view.findViewById(R.id.textview_name)).setText(patient.getPatientName());
                ((TextView) view.findViewById(R.id.textview_detail)).setText(patient.getMobile());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecipeStarter.getInstance().checkPatientInfoComplete(SearchForEprescribingActivity.this, 8, patients.get(position));
            }
        });
        // Both ids are handled in onClick below.
        setClickableItems(R.id.llback, R.id.textview_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            finish();
        } else if (v.getId() == R.id.textview_submit) {
            search(searchEdit.getText().toString().trim());
        }
    }

    private void search(String text) {
        // An empty search sends nothing and keeps the current results.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        // The same text is passed for all three search fields, so one entry is tried against each;
        // the doctor id is parsed from the session string into a number.
        MultiFieldPatientSearch request = new MultiFieldPatientSearch(this, Integer.parseInt(AppSession.doctorId), text, text, text);
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // The list is cleared before parsing, so a reply that fails to parse leaves it
                // empty rather than showing the previous results.
                patients.clear();
                try {
                    // Only the body array of the reply is used; it is turned back into a string
                    // and read as a list of Patient.
                    String body = new JSONObject(response.result).getJSONArray("body").toString();
                    List<Patient> found = JsonUtils.fromJson(body, new TypeToken<List<Patient>>() {
                    }.getType());
                    patients.addAll(found);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
        request.execute();
    }
}
