/*
 * Subclass of the discussion-member page that opens itself with the inherited intent helper. Its
 * two hooks return ModifyGroupNameEvent for a rename and ChangeGroupMembersEvent for a member
 * change.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

import android.content.Context;

import com.syteza.ngaridoctor.consultation.talk.TalkMembersActivity;

/**
 * 病例讨论组成员：同讨论组成员页，改动以病例讨论组的事件通知聊天页。
 */
public class GroupChatMembersActivity extends TalkMembersActivity {

    public static void start(Context context, String groupId, String groupName) {
        context.startActivity(intent(context, GroupChatMembersActivity.class, groupId, groupName));
    }

    @Override
    protected Object nameChanged(String name) {
        return new ModifyGroupNameEvent(name);
    }

    @Override
    protected Object membersChanged() {
        return new ChangeGroupMembersEvent();
    }
}
