/*
 * Shows the delivery details of a group message send. startByRootId fetches the send record by
 * root id and forwards the raw JSON reply as the content extra, either to the resend screen when
 * resultType is 3 or to this activity otherwise. Here onCreate binds the views and fills them from
 * that JSON. The failed and successful recipient counts and their tips are shown only when the
 * count is above zero.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends SysFragmentActivity {

    private TextView contentText;
    private TextView failSendText;
    private TextView failSendContentText;
    private TextView successSendText;
    private TextView successSendContentText;

    /**
     * Takes an Activity both as owner of the loading dialog and to start the next screen; the
     * dialog is dismissed on error and on each result.
     */
    public static void startByRootId(final Activity activity, String rootId) {
        LoadingDialog.show(activity);
        HttpClient.getInstance().create(MainHttpService.class).findSendInfoByRootId(rootId)
                .compose(RxTransformers.<String>applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        handleResult(result);

                    }

                    // An error only closes the dialog; no screen opens and no message is shown.
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(String result) {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(result);
                            Intent intent = null;
                            // getInt throws JSONException when resultType is missing or not
                            // numeric, which lands in the toast branch below.
                            int type = object.getInt("resultType");
                            // resultType 3 goes to the resend screen; any other value opens this
                            // detail screen. In both cases the whole reply string is passed on and
                            // parsed again by the target.
                            if (type == 3) {
                                intent = new Intent(activity, SendGroupMessageAgainActivity.class);
                                intent.putExtra("content", result);
                            } else {
                                intent = new Intent(activity, MessageDetailActivity.class);
                                intent.putExtra("content", result);
                            }
                            activity.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "获取短信发送详情失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_message_detail);
        mHintView.getActionBar().setTitle("短信发送详情");
        // initViews must run before fillContent, which writes into the fields it sets.
        initViews();
        fillContent();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.tv_content);
        failSendText = (TextView) findViewById(R.id.tv_fail_send);
        failSendContentText = (TextView) findViewById(R.id.tv_fail_send_content);
        successSendText = (TextView) findViewById(R.id.tv_sucess_send);
        successSendText = (TextView) findViewById(R.id.tv_sucess_send);
        successSendContentText = (TextView) findViewById(R.id.tv_sucess_send_content);
    }

    private void fillContent() {
        // The extra holds the full reply JSON; its own "content" key is the message text.
        String content = getIntent().getStringExtra("content");
        try {
            JSONObject object = new JSONObject(content);
            contentText.setText(object.getString("content"));
            int failSend = object.getInt("fail");
            int sucessSend = object.getInt("success");
            // A count of zero or below hides both the label and its tips. For example, fail 2
            // shows the label with 2 inserted plus the failTips text, while success 0 hides the
            // success pair.
            if (failSend <= 0) {
                failSendText.setVisibility(View.GONE);
                failSendContentText.setVisibility(View.GONE);
            } else {
                failSendText.setVisibility(View.VISIBLE);
                failSendContentText.setVisibility(View.VISIBLE);
                failSendText.setText("失败发送" + failSend + "人");
                failSendContentText.setText(object.getString("failTips"));
            }
            if (sucessSend <= 0) {
                successSendText.setVisibility(View.GONE);
                successSendContentText.setVisibility(View.GONE);
            } else {
                successSendText.setVisibility(View.VISIBLE);
                successSendContentText.setVisibility(View.VISIBLE);
                successSendText.setText("成功发送" + sucessSend + "人");
                successSendContentText.setText(object.getString("successTips"));
            }
        } catch (JSONException e) {
            // On a parse error, views written before the failing key keep their new text and the
            // rest stay as laid out.
            e.printStackTrace();
        }
    }
}
