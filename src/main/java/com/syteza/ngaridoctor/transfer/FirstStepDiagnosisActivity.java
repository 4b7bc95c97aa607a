/*
 * Searches diseases as the user types and returns the chosen one to the caller. Each edit clears
 * the results and sends a DiseaseSearchAction for the trimmed text and organ. Successful answers
 * fill diseases, and show rebuilds the list from it. When unclearText is given, it sits at row 0
 * and every disease row moves down by one. A pick sets RESULT_OK with "zhenduan" and "classCode"
 * and finishes.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.JsonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.DiseaseSearchAction;
import com.syteza.ngaridoctor.nnzhys.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import eh.entity.base.Diseas;

/**
 * The first-step diagnosis of a transfer: a disease found by name or code in the organ's list, or
 * the "unclear" entry at the top. The pick goes back as "zhenduan" (name) and "classCode" (ICD-10).
 */
@Route(path = "/transfer/firststepdiagnosis")
public class FirstStepDiagnosisActivity extends SysFragmentActivity {

    /**
     * The value -1 means no organ was given; resloveIntent then takes the session doctor's organ.
     */
    private int organId;
    /**
     * When null, no unclear row is shown, and list positions equal indexes into diseases.
     */
    private String unclearText;
    /**
     * The last search's matches, in the same order as their names in the adapter; the click
     * mapping relies on that order.
     */
    private final List<Diseas> diseases = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The request in flight, cancelled when newer text starts another search.
     */
    private DiseaseSearchAction searchTask;

    /**
     * A null organId travels as -1 so the session doctor's organ is used.
     */
    public static void start(Activity activity, int requestCode, String unclearText, Integer organId) {
        activity.startActivityForResult(new Intent(activity, FirstStepDiagnosisActivity.class)
                .putExtra("unclearText", unclearText).putExtra("organId", organId == null ? -1 : organId), requestCode);
    }

    @Override
    public void resloveIntent(Intent intent) {
        organId = intent.getIntExtra("organId", -1);
        if (organId == -1) {
            organId = AppSession.doctor.getOrgan();
        }
        unclearText = intent.getStringExtra("unclearText");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_firststepdiagnosis);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_firstdiagnosis_transfer));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_result);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With unclearText present, position 0 is the unclear entry and position 2 maps to
                // diseases index 1; without it, position 2 maps to index 2.
                if (unclearText != null && position == 0) {
                    // The unclear entry has no class code, so an empty code is returned with it.
                    pick(unclearText, "");
                } else {
                    Diseas diseas = diseases.get(unclearText == null ? position : position - 1);
                    pick(diseas.getDiseasName(), diseas.getIcd10());
                }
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
                // Every change searches again with the trimmed text, so "  flu " and "flu" give
                // the same query.
                search(s.toString().trim());
            }
        });
        show();
    }

    private void search(String key) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        // Clearing and redrawing before the request leaves only the unclear row, if any, until new
        // matches come; empty text stops there with no request.
        diseases.clear();
        show();
        if (key.length() == 0) {
            return;
        }
        searchTask = new DiseaseSearchAction(this, key, organId, 0);
        searchTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Only a code of 200 adds the body entries. A parse failure part-way keeps the
                // entries added before it, and show still runs.
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    if (result.getInt("code") == 200) {
                        JSONArray body = result.getJSONArray("body");
                        for (int i = 0; i < body.length(); i++) {
                            diseases.add(JsonUtils.fromJson(body.getJSONObject(i).toString(), Diseas.class));
                        }
                    }
                } catch (Exception e) {
                    // shown as no match
                }
                show();
            }
        });
        searchTask.send();
    }

    private void show() {
        // The list is rebuilt from scratch each time, with the unclear row first, so the positions
        // used in the click handler stay consistent.
        adapter.clear();
        if (unclearText != null) {
            adapter.add(unclearText);
        }
        for (Diseas diseas : diseases) {
            adapter.add(diseas.getDiseasName());
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(String name, String classCode) {
        // The unclear pick returns its text with an empty class code; a disease returns its name
        // and ICD-10 code.
        setResult(RESULT_OK, new Intent().putExtra("zhenduan", name).putExtra("classCode", classCode));
        finish();
    }
}
