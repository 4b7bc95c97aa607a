/*
 * Lets the doctor resend a group message for the recipients whose delivery failed. onCreate fills
 * a read-only view from the send-record JSON in the content extra and offers a re-edit action.
 * showEditMode swaps in an editor prefilled with the same text and replaces that action with a
 * resend action. The resend posts the edited text under the stored root id and, on success,
 * broadcasts SendSuccessEvent and closes.
 */
package com.syteza.ngaridoctor.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGroupMessageAgainActivity extends SysFragmentActivity {

    private TextView contentText;
    private TextView patientNumberText;
    private TextView firstText;
    private TextView secondText;
    private SysEditText contentEdit;

    private boolean editable = true;

    /**
     * Set from the content JSON in onCreate and sent back with the resend request; it stays null
     * if the JSON cannot be parsed or lacks this key.
     */
    private String rootId; // 群发根Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_send_group_message_again);
        mHintView.getActionBar().setTitle("短信发送详情");
        // The action bar starts with the single re-edit action, which showEditMode later replaces
        // at index 0.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("重新编辑") {
            @Override
            public void performAction(View view) {
                showEditMode();
            }
        });
        contentText = (TextView) findViewById(R.id.tv_content);
        patientNumberText = (TextView) findViewById(R.id.tv_patient_number);
        firstText = (TextView) findViewById(R.id.tv_first);
        secondText = (TextView) findViewById(R.id.tv_second);
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        String content = getIntent().getStringExtra("content");
        try {
            JSONObject object = new JSONObject(content);
            rootId = object.getString("rootId");
            int faiNumber = object.getInt("fail");
            patientNumberText.setText(faiNumber + "");
            // Both the editor and the read-only view get the same text, so edit mode starts from
            // the original message.
            contentEdit.setText(object.getString("content"));
            contentText.setText(object.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the layout from reading to editing; it is reachable only through the re-edit
     * action, which it replaces.
     */
    private void showEditMode() {
        firstText.setVisibility(View.VISIBLE);
        secondText.setText(getResources().getString(R.string.wei_patient));
        contentText.setVisibility(View.GONE);
        contentEdit.setVisibility(View.VISIBLE);
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.TextAction("重新发送") {
            @Override
            public void performAction(View view) {
                String content = contentEdit.getText().toString();
                // Empty text shows a prompt and returns without sending or showing the dialog.
                if (StringUtils.isEmpty(content)) {
                    ToastHolder.ToastUtil.show(getString(R.string.send_message_content), Toast.LENGTH_SHORT);
                    return;
                }
                LoadingDialog.showDeprecated(SendGroupMessageAgainActivity.this, com.hyphenate.easeui.R.string.send_loading);
                HttpClient.getInstance().create(MainHttpService.class).repeatSendMassMsg(rootId, content)
                        .compose(RxTransformers.<String>applySchedulers())
                        .subscribe(new ResponseObserver<String>() {
                            @Override
                            public void onNext(String result) {
                                handleResult(result);

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the screen stays open with the edited text, so the
                                // resend action can be tapped again.
                                LoadingDialog.dismiss();
                                ToastHolder.ToastUtil.show("发送短信失败", Toast.LENGTH_SHORT);
                            }

                            public void handleResult(String result) {
                                LoadingDialog.dismiss();
                                // The record list fragment handles this event by finishing its own
                                // activity, so both screens close after a successful resend.
                                EventBus.getDefault().post(new SendMessageRecordListActivity.SendSuccessEvent());
                                finish();
                            }
                        });
            }
        }, 0);
    }

}
