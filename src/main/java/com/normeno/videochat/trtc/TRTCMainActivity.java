/*
 * Opens a room screen for the roomId and userId in the intent. It marks the shared session as an
 * inquiry with call status 2 and listens for EVENT_TX_SHUTDOWN. A shutdown for this room, or the
 * hang-up button, finishes the screen; hang-up also sends a reject when the intent names a
 * patient. onDestroy resets the status to 0 and starts UploadTxVideoUrlService with the consult id
 * and the room id as stream id. Subclasses change only how the consult id is found.
 */
package com.normeno.videochat.trtc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.RequestTxBean;
import com.normeno.service.UploadTxVideoUrlService;
import com.normeno.videochat.VideoChatManager;

/**
 * The Tencent room of a video consult. It closes when the doctor hangs up or the patient's side
 * ends the room; then the recording of the room is looked up and its address saved to the consult.
 */
@Route(path = "/videochat/trtc_main")
public class TRTCMainActivity extends SysFragmentActivity {
    /**
     * This is 0 when the intent has no roomId, and it is compared as a decimal string with
     * shutdown data.
     */
    protected int roomId;
    protected String userId;

    private final CallListener2 callListener = new CallListener2() {
        @Override
        public boolean onCallEvent(int event, final String data) {
            // Shutdown data is a room id, so another room's shutdown is ignored; for example
            // roomId 1234 matches only the data "1234".
            if (String.valueOf(roomId).equals(data)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_trtc_main, -1, -1);
        roomId = getIntent().getIntExtra("roomId", 0);
        userId = getIntent().getStringExtra("userId");
        ((TextView) findViewById(R.id.tv_room)).setText(String.valueOf(roomId));
        setClickableItems(R.id.hangup);
        VideoChatManager.getInstance().session.getConnectionInfo().bussType = ConnectionInfo.BussType.TYPE_INQUIRE;
        VideoChatManager.getInstance().session.setCallStatus(2);
        VideoChatManager.getInstance().addListener(callListener, VideoChatManager.EVENT_TX_SHUTDOWN);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hangup) {
            String patientUserId = getIntent().getStringExtra("patientUserId");
            // Only a patient on the signalling server is told; a peer device leaves by itself.
            if (patientUserId != null) {
                // The endpoint carries the room, both user ids, the order and the third-app flag
                // for the reject sent through the shared session.
                RequestTxBean.Endpoint endPoint = new RequestTxBean.Endpoint();
                endPoint.roomId = String.valueOf(roomId);
                endPoint.patientUserId = patientUserId;
                endPoint.doctorUserId = userId;
                endPoint.orderId = getIntent().getStringExtra("orderId");
                endPoint.thirdAppVideoConsult = getIntent().getStringExtra("thirdAppVideoConsult");
                VideoChatManager.getInstance().session.reject(endPoint);
            }
            finish();
        }
    }

    /** The consult the recording belongs to. */
    protected int getConsultId() {
        String orderId = getIntent().getStringExtra("orderId");
        // Returns -1 when the intent has no orderId; a present orderId must be a decimal integer,
        // for example "57" gives 57.
        return orderId == null ? -1 : Integer.parseInt(orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoChatManager.getInstance().removeListener(callListener);
        // The status returns to 0 however the screen was closed, hang-up or shutdown.
        VideoChatManager.getInstance().session.setCallStatus(0);
        Intent intent = new Intent(this, UploadTxVideoUrlService.class);
        intent.putExtra("consultId", getConsultId());
        intent.putExtra("streamId", String.valueOf(roomId));
        startService(intent);
    }
}
