/*
 * Shows a single switch for the doctor's message pushes. The switch starts disabled while the
 * screen asks the server for the current config. When the answer arrives, the switch is set from
 * its status and only then enabled and given its listener. Each later flip sends the new status to
 * the server.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.UserNotifyConfigDTO;

/**
 * Switches the doctor's message pushes on or off (basic.userNotifyConfigService).
 */
public class MessagePushSettingActivity extends SysFragmentActivity {
    private Switch pushSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessagePushSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushSwitch = new Switch(this);
        pushSwitch.setText(R.string.message_push_shell);
        // The switch stays disabled until the server answers, so it cannot be flipped while its
        // real state is unknown; if no answer arrives it stays disabled.
        pushSwitch.setEnabled(false);
        setContentView(pushSwitch);
        // The load is bound until DESTROY, so an answer that arrives after the screen is gone is
        // not delivered to the switch.
        HttpClient.getInstance().create(MainHttpService.class).getUserNotifyConfig(AppSession.doctor.loginId, "doctor")
                .compose(RxTransformers.<UserNotifyConfigDTO>bindLifecycle(this.<UserNotifyConfigDTO>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UserNotifyConfigDTO>() {
                    @Override
                    public void onNext(UserNotifyConfigDTO dto) {
                        // Only "1" means on; "0", null or any other value shows the switch off.
                        pushSwitch.setChecked("1".equals(dto.status));
                        pushSwitch.setEnabled(true);
                        // The listener is attached after setChecked, so setting the loaded state
                        // does not itself send a setStatus request.
                        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The switch's new position is sent as "1" or "0". The answer is
                                // not used, so the switch keeps the user's choice whatever the
                                // server replies.
                                HttpClient.getInstance().create(MainHttpService.class).setStatus(AppSession.doctor.loginId, "doctor", isChecked ? "1" : "0")
                                        .compose(RxTransformers.<UserNotifyConfigDTO>applySchedulers())
                                        .subscribe(new ResponseObserver<UserNotifyConfigDTO>() {
                                            @Override
                                            public void onNext(UserNotifyConfigDTO dto) {
                                            }
                                        });
                            }
                        });
                    }
                });
    }
}
