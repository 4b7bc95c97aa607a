/*
 * Lets the doctor tick any number of patient types from a dictionary fetched from the server, with
 * earlier picks pre-ticked. start opens it for a result. onCreate fetches the dictionary and fills
 * a multiple-choice list whose row order matches the types list. On OK, onClick walks that list by
 * position and packs the ticked entries as DicItem objects into the result.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the types of a patient being signed, from the patient type dictionary; the types picked
 * before come checked. "OK" returns the picked types as "patienttype".
 */
public class PatientTypeActivity extends SysFragmentActivity {
    /**
     * Replaced by the fetched dictionary; onClick indexes it by list position, so before the fetch
     * returns it is empty and OK gives back an empty list.
     */
    private List<YibaotypeModel> types = new ArrayList<>();
    private ListView list;

    /**
     * Uses request code 0; the caller reads the ArrayList of DicItem under "patienttype" in its
     * activity result.
     */
    public static void start(Activity activity, ArrayList<String> selectedKeys) {
        Intent intent = new Intent(activity, PatientTypeActivity.class);
        intent.putExtra("selected", selectedKeys);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_patient_type);
        TextView ok = (TextView) findViewById(PatientResources.IdRes2.lblright);
        ok.setText(PatientResources.StringRes2.ngr_patient_ok);
        ok.setVisibility(View.VISIBLE);
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.lblright);
        list = (ListView) findViewById(PatientResources.IdRes2.listview);
        // Multiple choice mode is what makes getCheckedItemPositions in onClick report every
        // ticked row.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // May be null when the caller passed no selection; the check below then leaves every row
        // unticked.
        final ArrayList<String> selected = (ArrayList<String>) getIntent().getSerializableExtra("selected");
        RequestHelper.request(new GetHealthCardTypeDict(), new RequestHelper.ObjectSuccessCallback<GetHealthCardTypeDictResponse>() {
            @Override
            public void onSuccess(GetHealthCardTypeDictResponse result) {
                types = result.items;
                ArrayList<String> texts = new ArrayList<>();
                for (YibaotypeModel type : types) {
                    texts.add(type.getText());
                }
                // Texts are built in the same order as types, so list position i is always
                // types.get(i).
                list.setAdapter(new ArrayAdapter<>(PatientTypeActivity.this, android.R.layout.simple_list_item_multiple_choice, texts));
                for (int i = 0; i < types.size(); i++) {
                    // Every row is set explicitly by key match; for example, with selected ["2"]
                    // and type keys "1","2","3", only row 1 is ticked.
                    list.setItemChecked(i, selected != null && selected.contains(types.get(i).getKey()));
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure only a toast appears; the list stays empty, so OK would return
                // nothing.
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.lblright) {
            ArrayList<DicItem> picked = new ArrayList<>();
            // Positions that were never ticked read as false, so the loop can ask for every index.
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < types.size(); i++) {
                if (checked.get(i)) {
                    DicItem item = new DicItem();
                    item.setKey(types.get(i).getKey());
                    item.setText(types.get(i).getText());
                    picked.add(item);
                }
            }
            // Only key and text of each ticked type are returned; for example, ticking rows 0 and
            // 2 of three gives two DicItem entries in that order.
            setResult(RESULT_OK, new Intent().putExtra("patienttype", picked));
            finish();
        }
    }
}
