/*
 * Lists the doctor's saved phrases and returns the tapped one to the caller through setResult. The
 * list is refetched from the server on every onResume, so returning from the management screen
 * shows its edits; each fetch clears the shared phrases list, fills it from the reply's words and
 * notifies the ArrayAdapter backed by that same list. The subscription is bound to the PAUSE
 * event, so a reply arriving after the screen is left is dropped.
 */
package com.hyphenate.easeui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.http.EaseUIService;
import com.hyphenate.easeui.model.GroupByDoctorId;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the doctor's common phrases for the chat: the chosen text is returned as the
 * "phrase" extra. "管理" opens the phrase book for editing ("bussType" is passed on to it).
 */
public class PhrasebookActivity extends SysFragmentActivity {
    /**
     * Backs the adapter directly, so changes to it show only after notifyDataSetChanged.
     */
    private final List<String> phrases = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ease_activity_phrasebook);
        mHintView.getActionBar().setTitle(getString(R.string.attach_phrasebook));
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction(getString(R.string.ease_phrase_manage)) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(PhrasebookActivity.this, PhrasebookNewActivity.class);
                // Passes the caller's business type through, 0 when none was given.
                intent.putExtra("bussType", getIntent().getIntExtra("bussType", 0));
                startActivity(intent);
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, R.layout.ease_item_phrase_textview, R.id.content, phrases);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the same list the adapter shows, so the position maps straight to the
                // phrase.
                setResult(RESULT_OK, new Intent().putExtra("phrase", phrases.get(position)));
                finish();
            }
        });
    }

    /**
     * Reloaded on each return, so phrases edited meanwhile show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HttpClient.getInstance().create(EaseUIService.class).findGroupByDoctorId("")
                .compose(RxTransformers.<GroupByDoctorId>bindLifecycle(this.<GroupByDoctorId>bindUntilEvent(ActivityEvent.PAUSE)))
                .subscribe(new ResponseObserver<GroupByDoctorId>() {
                    @Override
                    public void onNext(GroupByDoctorId data) {
                        phrases.clear();
                        // A reply without a list leaves the screen empty rather than failing.
                        if (data.list != null) {
                            for (GroupByDoctorId.ListBean bean : data.list) {
                                phrases.add(bean.words);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
