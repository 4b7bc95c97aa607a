/*
 * Builds a list of education levels from a string array and sends the tapped one back as an event,
 * then closes. start passes the current text, which the adapter uses to highlight a row, and the
 * name of the screen the answer is for. onCreate turns each array entry into an Education with a
 * key and hands the list to the adapter. A tap posts an InfoTextEvent carrying that name, the text
 * and the key.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.http.response_legency.GetEducationResponse;
import com.syteza.ngaridoctor.me.data.EducationListAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the doctor's education. The choice goes to the screen named by className as an
 * InfoTextEvent (text, key).
 */
public class EditEducationActivity extends SysFragmentActivity {

    /**
     * className is not used here except to be carried into the event, so the event can say which
     * screen it is meant for.
     */
    public static void start(Context context, String educationText, String className) {
        Intent intent = new Intent(context, EditEducationActivity.class);
        intent.putExtra("educationText", educationText);
        intent.putExtra("className", className);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String className = getIntent().getStringExtra("className");
        String selected = getIntent().getStringExtra("educationText");
        List<GetEducationResponse.Education> list = new ArrayList<>();
        String[] texts = getResources().getStringArray(R.array.education_shell);
        for (int i = 0; i < texts.length; i++) {
            GetEducationResponse.Education education = new GetEducationResponse.Education();
            // Keys are 1-based positions in the array: the first entry gets "1" and the third gets
            // "3", so the keys follow the array's order.
            education.key = String.valueOf(i + 1);
            education.text = texts[i];
            list.add(education);
        }
        EducationListAdapter<GetEducationResponse.Education> adapter = new EducationListAdapter<>(list, R.layout.item_education_shell);
        // A missing extra becomes "" so the adapter is never handed null.
        adapter.setSelectedText(selected == null ? "" : selected);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GetEducationResponse.Education>() {
            @Override
            public void onItemClick(View view, int position, GetEducationResponse.Education item) {
                // The event is posted before finish, so the listening screen gets the choice as
                // this one closes.
                EventBus.getDefault().post(new InfoTextEvent(className, item.text, item.key));
                finish();
            }
        });
        // The list is built in code and is the whole content view, so no layout file is needed.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }
}
