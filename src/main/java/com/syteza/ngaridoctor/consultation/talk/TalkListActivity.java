/*
 * Lists the discussion groups of the current doctor, reloads them on every resume, and opens a
 * group's chat on tap. sessionIds and titles are parallel lists, and the adapter wraps titles
 * itself, so row i, sessionIds[i] and titles[i] always refer to the same group. Each group's title
 * is fetched by a separate request and is written in only if its row still holds that group.
 * Confirm clears the new-group selection and opens the department picker, whose routePath leads
 * through SelectDepartForTalkConsumer to the doctor list where the group is built.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
 * 医生讨论组列表：服务端记着的我所在的讨论组（以组名列出），点开进入讨论组聊天；
 * “发起讨论”先选科室，再勾选医生建组。
 */
@Route(path = "/consult/talk")
public class TalkListActivity extends SysFragmentActivity {
    /**
     * Group ids by row; index i matches titles and adapter row i.
     */
    private final ArrayList<String> sessionIds = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * Because the adapter holds the titles list itself, changing titles and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TalkListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, com.syteza.ngaridoctor.res.R.layout.ngr_consult_activity_talk_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.btn_confirm});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so groups created or renamed on other pages show when the user
        // returns.
        HttpClient.getInstance().create(ConsultationApi.class)
                .getDiscussionData(AppSession.doctor.getDoctorId().intValue())
                .compose(RxTransformers.<ResponseWraper<ArrayList<GroupChatBean>>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<ArrayList<GroupChatBean>>>() {
                    @Override
                    public void onNext(ResponseWraper<ArrayList<GroupChatBean>> response) {
                        // Both lists are cleared together to keep their indices aligned; a null
                        // body leaves an empty list.
                        sessionIds.clear();
                        titles.clear();
                        if (response.body != null) {
                            for (GroupChatBean group : response.body) {
                                sessionIds.add(group.groupId);
                                // An empty placeholder keeps the row until its name arrives, and
                                // loadTitle gets that new row's index.
                                titles.add("");
                                loadTitle(sessionIds.size() - 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadTitle(final int position) {
        final String sessionId = sessionIds.get(position);
        HttpClient.getInstance().create(ConsultationApi.class).getGroupTitle(sessionId)
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String title) {
                        // A later resume can clear and refill the lists before this reply arrives.
                        // The title is applied only if the row still exists and still holds the
                        // same group id. For example, if group X was at row 2 and a reload put Y
                        // there, X's title is dropped rather than shown for Y.
                        if (position < titles.size() && position < sessionIds.size()
                                && TextUtils.equals(sessionId, sessionIds.get(position))) {
                            titles.set(position, title);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position maps straight to the group id through the parallel sessionIds list.
        ChatActivityForTalk.start(this, sessionIds.get(position), 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.btn_confirm) {
            // Cleared first so ticks from an earlier, unfinished invitation do not carry into the
            // new group.
            SelectedTalkDoctors.selectedDoctors.clear();
            // The picker gets the current doctor's organ id and a routePath naming the consumer
            // that handles the picked department.
            startActivity(new Intent(this, com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity.class)
                    .putExtra("organId", AppSession.doctor.getOrgan().intValue())
                    .putExtra("title", "选择科室")
                    .putExtra("routePath", "/consult/SelectDepartForTalkConsumer"));
            return;
        }
        finish();
    }
}
