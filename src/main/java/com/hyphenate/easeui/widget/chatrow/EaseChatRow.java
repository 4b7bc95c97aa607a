/*
 * Holds the row's message, position and adapter and, once bound, the list's click listener. The
 * constructor has the subclass inflate its layout, then looks up the shared ids, which may be
 * absent and are then skipped, and then lets the subclass find its own views. setUpView binds a
 * message in a fixed order: time line, avatar, nick and failed mark, then the subclass's content
 * and state, and last the click listeners. Rows can be rebound with another message and position,
 * so every bind recomputes the shared views.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.syteza.ngaridoctor.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the chat list. A subclass inflates its layout (the row's message and inflater are set
 * by then), finds its views and binds the message; the time, avatar, nick, failed mark and the
 * clicks are handled here for the views of the layout that have the common ids.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected static final String TAG = "EaseChatRow";
    /** Rows further apart than this get a time line. */
    private static final long TIME_GAP = 5 * 60 * 1000;
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected TextView ackedView;
    protected View statusView;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        // Set before onInflatView, which inflates through it; the subclass may also read message
        // in that call.
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        ackedView = (TextView) findViewById(R.id.tv_ack);
        statusView = findViewById(R.id.msg_status);
        // Runs once, after the shared lookups; binding happens only later, in setUpView.
        onFindViewById();
    }

    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, boolean showUserNick) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpBaseView(showUserNick);
        onSetUpView();
        onUpdateView();
        setClickListener();
    }

    private void setUpBaseView(boolean showUserNick) {
        if (timeStampView != null) {
            // The first row always shows the time; otherwise the adapter's previous item, which
            // must be an EMMessage, is the reference.
            EMMessage prev = position == 0 ? null : (EMMessage) adapter.getItem(position - 1);
            if (prev == null || message.getMsgTime() - prev.getMsgTime() > TIME_GAP) {
                timeStampView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getMsgTime())));
                timeStampView.setVisibility(VISIBLE);
            } else {
                timeStampView.setVisibility(GONE);
            }
        }
        EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
        if (userAvatarView != null) {
            if (user != null && !StringUtils.isEmpty(user.getAvatar())) {
                // The stored avatar is a path joined to Config.pushHost. A missing user or an
                // empty avatar falls back to the default picture, which is also shown while
                // loading.
                Glide.with(context).load(Config.pushHost + user.getAvatar()).placeholder(R.drawable.ease_default_avatar).into(userAvatarView);
            } else {
                userAvatarView.setImageResource(R.drawable.ease_default_avatar);
            }
        }
        if (usernickView != null) {
            // The nick is shown only on received messages, when the caller asks for nicks and the
            // user has a non-empty one.
            boolean show = showUserNick && message.direct() == EMMessage.Direct.RECEIVE && user != null && !StringUtils.isEmpty(user.getNick());
            usernickView.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                usernickView.setText(user.getNick());
            }
        }
        if (statusView != null) {
            statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
        }
    }

    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list listener gets the tap first; the row's own handling runs only when
                    // there is no listener or it returns false.
                    if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                        onBubbleClick();
                    }
                }
            });
            bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBubbleLongClick(message, v);
                    }
                    // The long press is consumed even with no listener, so it never also counts as
                    // a tap.
                    return true;
                }
            });
        }
        if (userAvatarView != null && itemClickListener != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the sender id from getFrom, not the user object.
                    itemClickListener.onUserAvatarClick(message.getFrom());
                }
            });
            userAvatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onUserAvatarLongClick(message.getFrom());
                    return true;
                }
            });
        }
        if (statusView != null && itemClickListener != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the failed mark hands the whole message to the listener for
                    // resending.
                    itemClickListener.onResendClick(message);
                }
            });
        }
    }

    /** Inflates the row's layout into this view. */
    protected abstract void onInflatView();

    /** Finds the row's own views. */
    protected abstract void onFindViewById();

    /** Shows the message's send state; runs after every bind. */
    protected abstract void onUpdateView();

    /** Binds the message to the row's views. */
    protected abstract void onSetUpView();

    /** A tap on the bubble that the list listener did not take. */
    protected abstract void onBubbleClick();
}
