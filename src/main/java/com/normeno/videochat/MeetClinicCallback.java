package com.normeno.videochat;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.normeno.nemo.VideoFragment;

/**
 * Actions of a consultation video: the doctor can go back to the consultation's chat while the
 * video goes on, and stopping it ends the meeting.
 */
public class MeetClinicCallback implements VideoFragment.CallActionListener {
    private final Class<? extends Activity> chatClass;
    private final int meetClinicId;

    public MeetClinicCallback(Activity chat, int meetClinicId) {
        this.chatClass = chat.getClass();
        this.meetClinicId = meetClinicId;
    }

    @Override
    public PopupWindow getPopupWindow() {
        return null;
    }

    @Override
    public void startDocShare(Activity activity) {
        Intent intent = new Intent(activity, chatClass);
        intent.putExtra("mMeetClinicId", meetClinicId);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void onCallStopped() {
        VideoChatManager.getInstance().session.hangUp();
    }
}
