/*
 * Shows and edits two on/off permissions, group editing and comment editing, for one doctor in one
 * team. onCreate reads the ids and two role values from the launch intent, decides whether the two
 * toggles are passed to setClickableItems, builds the views, then fetches the doctor's current
 * permissions. The toggles stay disabled until that fetch returns a body. After that, each tap in
 * onClick flips the matching field, savePermissions sends both fields, and the server reply
 * overwrites the fields and redraws the toggles.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.GroupPermissionBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.SaveMemberPermissionBean;

/**
 * 医生权限设置
 *
 */
public class GroupMemberPermissionActivity extends SysFragmentActivity {

    private TextView titleView;
    private LinearLayout backLayout;
    private ToggleButton editGroupToggle;
    private ToggleButton editCommentToggle;
    private int groupId;
    private int doctorId;
    private String groupName;
    /**
     * Permission flags as last loaded or as flipped locally; 1 means granted, and every other
     * value is drawn as off by updatePermissionViews.
     */
    private int groupPermission;
    private int commentPermission;
    /**
     * leaderType is the role of the doctor being edited and userLeaderType the role of the viewer;
     * both come from the intent and are 0 when absent.
     */
    private int leaderType;
    private int userLeaderType;

    /**
     * activity跳转
     *
     * @param context
     */
    public static void start(Context context, int groupId, int doctorId, String groupName, int leaderType, int userLeaderType) {
        Intent intent = new Intent(context, GroupMemberPermissionActivity.class);

        // These five extra keys must match the ones read in onCreate; a missing int extra is read
        // there as 0 and a missing name as null.
        intent.putExtra("groupid", groupId);
        intent.putExtra("doctorid", doctorId);
        intent.putExtra("name", groupName);
        intent.putExtra("leader", leaderType);
        intent.putExtra("mUserleader", userLeaderType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_permisssion);
        groupId = getIntent().getIntExtra("groupid", 0);
        doctorId = getIntent().getIntExtra("doctorid", 0);
        groupName = getIntent().getStringExtra("name");
        leaderType = getIntent().getIntExtra("leader", 0);
        userLeaderType = getIntent().getIntExtra("mUserleader", 0);
        // Clickability by role: a target with leaderType 1 gets no clickable items, and a target
        // with leaderType 2 gets them only when the viewer's userLeaderType is 1. Any other
        // target, such as a plain member with 0, always gets them. For example, leader 2 viewed by
        // a userLeader 2 leaves both toggles out of setClickableItems.
        if (leaderType == 1) {
            //团队长：不设置可点击项
        } else if (leaderType == 2) {
            //管理员

            if (userLeaderType == 1) {
                setClickableItems(new int[]{R.id.editGroup, R.id.editComment});
            }

        } else {
            setClickableItems(new int[]{R.id.editGroup, R.id.editComment});
        }
        // initViews must run before loadPermissions, because the load callback writes to the
        // toggle fields that initViews assigns.
        initViews();
        loadPermissions();
    }


    private void initViews() {
        editGroupToggle = (ToggleButton) findViewById(R.id.editGroup);

        editCommentToggle = (ToggleButton) findViewById(R.id.editComment);
        // Off until the member's permissions have loaded, so a tap never saves values not read.
        editGroupToggle.setEnabled(false);
        editCommentToggle.setEnabled(false);
        titleView = (TextView) findViewById(R.id.lblcenter);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        titleView.setText(groupName);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updatePermissionViews() {
        // Sets both the checked state and the background drawable, so what is drawn follows the
        // fields rather than the toggle's own click-driven checked state.
        if (groupPermission == 1) {
            editGroupToggle.setChecked(true);
            editGroupToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            editGroupToggle.setChecked(false);
            editGroupToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }
        if (commentPermission == 1) {
            editCommentToggle.setChecked(true);
            editCommentToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            editCommentToggle.setChecked(false);
            editCommentToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }
    }

    private void loadPermissions() {
        // Composed with bindUntilEvent(DESTROY), which ties the request to this activity's
        // lifetime.
        HttpClient.getInstance().create(ConsultRpcApi.class).getDoctorPermission(doctorId, groupId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object value) {
                applyPermissionResponse((ResponseWraper<GroupPermissionBean>) value);

            }

            private void applyPermissionResponse(ResponseWraper<GroupPermissionBean> value)

            {
                // A null body leaves both fields unchanged and the toggles disabled. Errors are
                // ignored the same way.
                if (value.body != null) {
                    groupPermission = value.body.editGroup;
                    commentPermission = value.body.editComment;
                    updatePermissionViews();
                    editGroupToggle.setEnabled(true);
                    editCommentToggle.setEnabled(true);
                }


            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {


            }
        });

    }


    private void savePermissions() {
        // Both flags are sent every time, even though a tap changes only one, so the request
        // always carries the full current state.
        SaveMemberPermissionBean saveMemberPermissionBean = new SaveMemberPermissionBean();
        saveMemberPermissionBean.doctorId = doctorId;
        saveMemberPermissionBean.teamId = groupId;
        saveMemberPermissionBean.editGroup =groupPermission;
        saveMemberPermissionBean.editComment = commentPermission;
        HttpClient.getInstance().create(ConsultRpcApi.class).updateDoctorPermission(saveMemberPermissionBean)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object value) {
                applyPermissionResponse((ResponseWraper<GroupPermissionBean>) value);

            }

            private void applyPermissionResponse(ResponseWraper<GroupPermissionBean> value)

            {
                // A save reply with a body replaces both fields with the server's values and
                // redraws them; unlike the load reply it does not touch the enabled state, which
                // is already on.
                if (value.body != null) {
                    groupPermission = value.body.editGroup;
                    commentPermission = value.body.editComment;
                    updatePermissionViews();
                }


            }

            // On failure nothing is reverted: the field flipped in onClick keeps its new value,
            // and the toggle is not redrawn from it.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {


            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onClick(View v) {

        super.onClick(v);
        // Each tap flips one flag between 1 and 0 and then saves; any value other than 1 flips to
        // 1. For example, groupPermission 1 becomes 0 and is sent with the unchanged
        // commentPermission.
        int vId = v.getId();
        if (vId == R.id.editGroup) {
            groupPermission = groupPermission == 1 ? 0 : 1;
            savePermissions();

        } else if (vId == R.id.editComment) {
            commentPermission = commentPermission == 1 ? 0 : 1;
            savePermissions();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
