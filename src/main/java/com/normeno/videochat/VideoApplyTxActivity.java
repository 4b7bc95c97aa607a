package com.normeno.videochat;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.normeno.R;
import com.normeno.call.CallListener2;

/**
 * Waiting for the patient to answer a video consult. The chat screen closes it when the patient
 * answers or refuses; the doctor can give up, and a closed room closes it too.
 */
@Route(path = "/videochat/apply_tx")
public class VideoApplyTxActivity extends SysFragmentActivity {

    private final CallListener2 callListener = new CallListener2() {
        @Override
        public boolean onCallEvent(int event, String data) {
            finish();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_apply_tx, -1, -1);
        setClickableItems(R.id.hangup);
        VideoChatManager.getInstance().addListener(callListener, VideoChatManager.EVENT_TX_SHUTDOWN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hangup) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoChatManager.getInstance().removeListener(callListener);
    }
}
