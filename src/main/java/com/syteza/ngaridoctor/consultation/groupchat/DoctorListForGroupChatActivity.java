/*
 * Reuses the discussion-group doctor list, but points its checked selection at
 * SelectedTalkDoctors.groupSelectedDoctors, so the picks go into that shared list.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.consultation.talk.DoctorListForTalkActivity;
import com.syteza.ngaridoctor.consultation.talk.SelectedTalkDoctors;

import eh.entity.base.Doctor;

import java.util.List;

/**
 * 向病例讨论组邀请医生：与讨论组的医生列表相同，勾选的总是 groupSelectedDoctors。
 */
@Route(path = "/message/doctorlist")
public class DoctorListForGroupChatActivity extends DoctorListForTalkActivity {

    @Override
    protected List<Doctor> selection() {
        return SelectedTalkDoctors.groupSelectedDoctors;
    }
}
