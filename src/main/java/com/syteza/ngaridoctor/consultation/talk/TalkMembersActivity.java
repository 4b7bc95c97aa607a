/*
 * Shows a discussion group's members, lets the user rename the group, and sends them to invite
 * more. groupId and groupName come from the intent built by intent(), which subclasses can reuse
 * with their own class. Members reload on every resume. The inviting flag, set before the invite
 * page opens, makes the next reload post the members-changed event once. Events come from the
 * overridable nameChanged and membersChanged, so a subclass can post its own event types.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.InviteDoctorListForMeetCenterActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * 讨论组成员：成员列表、修改组名、邀请新成员；改动后通知聊天页刷新标题。
 */
public class TalkMembersActivity extends SysFragmentActivity {
    protected String groupId;
    private String groupName;
    /**
     * The last loaded members, passed to the invite page as the current list and replaced as a
     * whole on each load.
     */
    private ArrayList<Doctor> members = new ArrayList<>();
    /**
     * Set when the invite page opens; the next successful member load posts a change event once
     * and clears it.
     */
    private boolean inviting;
    private ListView listView;
    private EditText nameEdit;

    public static void start(Context context, String groupId, String groupName) {
        context.startActivity(intent(context, TalkMembersActivity.class, groupId, groupName));
    }

    /**
     * Taking the target class lets a subclass start itself with the same "groupId" and "groupName"
     * extras.
     */
    protected static Intent intent(Context context, Class<?> cls, String groupId, String groupName) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_group_members, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        nameEdit = (EditText) findViewById(AppResources.id.et_group_name);
        // Prefills the edit box with the name that came in the intent.
        nameEdit.setText(groupName);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.tv_save_name, AppResources.id.tv_invite});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up members added on the invite page once the user returns.
        loadMembers();
    }

    @Override
    public void resloveIntent(Intent intent) {
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    private void loadMembers() {
        HttpClient.getInstance().create(ConsultationApi.class).findGroupDoctors(groupId)
                .compose(RxTransformers.<ArrayList<Doctor>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(ArrayList<Doctor> doctors) {
                        members = doctors;
                        ArrayList<String> names = new ArrayList<>();
                        for (Doctor d : doctors) {
                            names.add(d.getName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(TalkMembersActivity.this, android.R.layout.simple_list_item_1, names));
                        // This posts only after an invite round trip, never on the first load, and
                        // it posts even if no one was added, since the lists are not compared.
                        if (inviting) {
                            inviting = false;
                            EventBus.getDefault().post(membersChanged());
                        }
                    }
                });
    }

    /**
     * Subclasses can return another event type; the default is ModifyTalkNameEvent.
     */
    protected Object nameChanged(String name) {
        return new ModifyTalkNameEvent(name);
    }

    protected Object membersChanged() {
        return new ChangeTalkMembersEvent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.tv_save_name) {
            // The name is trimmed, and a blank result is ignored without a message.
            final String name = nameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                return;
            }
            HttpClient.getInstance().create(ConsultationApi.class)
                    .updateGroupTitle(name, groupId, 0, String.valueOf(AppSession.doctor.getDoctorId()))
                    .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            // The local name and the event change only after the server accepts;
                            // on error the edit box keeps the typed text.
                            groupName = name;
                            EventBus.getDefault().post(nameChanged(name));
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(e.getMessage());
                        }
                    });
        } else if (id == AppResources.id.tv_invite) {
            // Set before starting the invite page so the reload on return knows to announce a
            // change.
            inviting = true;
            Intent intent = new Intent(this, InviteDoctorListForMeetCenterActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupMembersList", members);
            intent.putExtra("mOrganId", AppSession.doctor.getOrgan().intValue());
            startActivity(intent);
        } else {
            // Any other clickable item, here the back item, closes the page.
            finish();
        }
    }
}
