/*
 * Shows the choices of a string-array resource as a single-choice list with the current one
 * checked, and posts the tapped position as a HasSignalSourceEvent before closing.
 */
package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.HasSignalSourceEvent;
import com.syteza.ngaridoctor.nnzhys.R;

import de.greenrobot.event.EventBus;

/**
 * Whether the searched doctors must have appointment sources: 0 any, 1 with sources
 * (KEY_DATA_INTEGER is the current choice). The pick is posted as HasSignalSourceEvent.
 */
@Route(path = "/select/signalsource")
public class SelectSignalSourceActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_signalsource_transfer));
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.ngr_select_signalsource_transfer)));
        // Only 1 checks row 1; any other value, including an absent extra (0), checks row 0. For
        // example 1 gives row 1 and 5 gives row 0.
        list.setItemChecked(getIntent().getIntExtra("KEY_DATA_INTEGER", 0) == 1 ? 1 : 0, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HasSignalSourceEvent event = new HasSignalSourceEvent();
                // The row position is the value itself, so the array's order must match the
                // meanings 0 and 1.
                event.hasSource = position;
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }
}
