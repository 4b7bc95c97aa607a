/*
 * Shows the notice that a message was recalled and, for some of the current user's own recalls,
 * offers to re-edit it. When the current user is the sender and the "msgType" extension equals
 * "102", the text carries a clickable span. Tapping it posts a ChatFragment.ReEditMessage event on
 * the default EventBus with the recalled text. That text comes from the "precontent" attribute
 * when present, and otherwise from a server lookup by busId and uuid on a new thread. Every other
 * recall shows a plain line naming either the current user or the sender's "name" attribute.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.http.EaseUIService;
import com.hyphenate.easeui.ui.ChatFragment;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

public class EaseRecallTips extends EaseChatRow {
    EMTextMessageBody mEMTextMessageBody;
    private ImageView ivPhoto;
    private LinearLayout linearLayout;
    private TextView tvMessage;
    private ImageView mIvUserhead;

    public EaseRecallTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                R.layout.ease_row_tips, this);
    }

    @Override
    protected void onFindViewById() {
        tvMessage = ((TextView) findViewById(R.id.msg));
        mIvUserhead = ((ImageView) findViewById(R.id.iv_userhead));
        ivPhoto = ((ImageView) findViewById(R.id.ivPhoto));
        linearLayout = ((LinearLayout) findViewById(R.id.linearLayout));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        mIvUserhead.setVisibility(View.GONE);
        // Both conditions are needed for the editable form. A recall by the current user with any
        // other msgType falls to the plain branch and reads 你撤回了一条消息.
        if (message.getFrom().equals(EMClient.getInstance().getCurrentUser()) && "102".equals(message.ext().get("msgType"))) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("你撤回了一条消息 重新编辑");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // An empty or absent precontent (the default is "") sends control to the
                    // server lookup instead of posting an empty edit.
                    if (!StringUtils.isEmpty(message.getStringAttribute("precontent", ""))) {
                        EventBus.getDefault().post(new ChatFragment.ReEditMessage(message.getStringAttribute("precontent", "")));
                    } else {
                        // No local copy of the recalled text, fetch it from the server
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HttpClient.getInstance().create(EaseUIService.class)
                                        .getMessgaeContentByUUID(Integer.parseInt(message.getStringAttribute("busId", "0")), message.getStringAttribute("uuid", ""))
                                        .subscribe(new ResponseObserver<String>() {
                                            @Override
                                            public void onNext(String msgContent) {
                                                EventBus.getDefault().post(new ChatFragment.ReEditMessage(msgContent));
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // The toast is posted through the text view so that
                                                // it runs on that view's UI thread, not on the
                                                // thread delivering the error.
                                                tvMessage.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(tvMessage.getContext(), "获取消息内容失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                            }
                        }).start();

                    }
                }
            };
            // The first eight characters plus the space occupy indices 0 to 8. The span from 9 up
            // to 13 (exclusive) therefore covers only the trailing four-character 重新编辑.
            ssb.setSpan(clickableSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMessage.setText(ssb);
            // LinkMovementMethod lets the text view route touches to the ClickableSpan. Without it
            // the span is drawn but its onClick never fires.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setText(ssb);
        } else {
            // Example: a recall by another user whose name attribute is "A" reads "A 撤回了一条消息",
            // with a space after the name. The current user's own recall reads 你撤回了一条消息, without a
            // space.
            tvMessage.setText((message.getFrom().equals(EMClient.getInstance().getCurrentUser()) ? "你" : message.getStringAttribute("name", "") + " ") + "撤回了一条消息");
        }
    }

    @Override
    protected void onBubbleClick() {

    }
}
