/*
 * Lists the case-discussion groups of the logged-in doctor and opens a group's chat when its row
 * is tapped. The group ids are reloaded on every resume. Each group first appears with an empty
 * title, and a separate request fills in its name later. The two parallel lists groupIds and
 * titles share row positions, and the adapter is backed directly by titles.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * 病例讨论组列表：我所在的讨论组（以组名列出），点开进入讨论组聊天。
 */
@Route(path = "/consult/group_chat")
public class GroupChatListActivity extends SysFragmentActivity {
    /**
     * Parallel to titles; the row at position i belongs to groupIds[i].
     */
    private final ArrayList<String> groupIds = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * Backed by titles itself, so editing that list plus notifyDataSetChanged updates the rows.
     */
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_doctor_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        ((TextView) findViewById(AppResources.id.title)).setText("病例讨论组");
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        setClickableItems(new int[]{AppResources.id.left});
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpClient.getInstance().create(ConsultationApi.class)
                .getGroupsWithoutRecord(AppSession.doctor.getDoctorId().intValue())
                .compose(RxTransformers.<ResponseWraper<ArrayList<GroupChatBean>>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<ArrayList<GroupChatBean>>>() {
                    @Override
                    public void onNext(ResponseWraper<ArrayList<GroupChatBean>> response) {
                        // Clears both lists together so their positions stay paired.
                        groupIds.clear();
                        titles.clear();
                        if (response.body != null) {
                            for (GroupChatBean group : response.body) {
                                groupIds.add(group.groupId);
                                // Adds an empty placeholder title, then fetches the real title for
                                // that same index.
                                titles.add("");
                                loadTitle(groupIds.size() - 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 组名单独查询，到后填入对应的行
     */
    private void loadTitle(final int position) {
        // Captures the id so a late reply can check that its row still belongs to the same group.
        final String groupId = groupIds.get(position);
        HttpClient.getInstance().create(ConsultationApi.class).getGroupTitle(groupId)
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String title) {
                        // Writes only if the row still exists and still holds this group. For
                        // example, if a reload has shrunk the list to 2 rows, a late reply for row
                        // 4 is dropped.
                        if (position < titles.size() && position < groupIds.size()
                                && groupId.equals(groupIds.get(position))) {
                            titles.set(position, title);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the chat for the tapped group, passing 0.
        ChatActivityForGroupChat.start(this, groupIds.get(position), 0);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is clickable, so any click closes the page.
        finish();
    }
}
