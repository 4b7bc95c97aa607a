/*
 * Adapter state is the messages list plus display options; each refresh variant first checks the
 * thread with postedToMain and, off the main thread, re-posts itself, so list reads and
 * notifyDataSetChanged happen on the main thread. refreshSelectLast and refreshSeekTo reuse
 * refresh and then move the ListView selection. getView builds a new row per call: a custom
 * provider may supply it, otherwise createChatRow picks one from the message type and a chain of
 * text checks; avatar visibility and bubble backgrounds are applied afterwards. Option setters do
 * not redraw; they take effect when rows are next built.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.*;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one conversation. By default it shows the conversation's messages; setMessageList
 * shows a given slice instead until the next refresh. Each message gets the row for its kind;
 * the avatar can be hidden and the bubbles given other backgrounds. The refreshes may be called from
 * any thread (pictures are sent on an io thread); they touch the list on the main thread.
 */
public class EaseMessageAdapter extends BaseAdapter {
    private final Context context;
    private final ListView listView;
    private final EMConversation conversation;
    /**
     * Starts empty, so the list shows nothing until refresh or setMessageList runs; either one
     * replaces the list object instead of editing it.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private EaseCustomChatRowProvider customRowProvider;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;
    private boolean showUserNick;
    private boolean showAvatar;
    private Drawable myBubbleBg;
    private Drawable otherBuddleBg;
    private String patientName;
    public ChatFragment.ChatFragmentHelper chatFragmentHelper;
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread built the
     * adapter.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EaseMessageAdapter(Context context, String username, int chatType, ListView listView) {
        this.context = context;
        this.listView = listView;
        // Looked up once with the create flag set; every refresh reads this same conversation.
        conversation = EMClient.getInstance().chatManager().getConversation(username, EaseCommonUtils.getConversationType(chatType), true);
    }

    /**
     * Reloads the conversation's messages.
     */
    public void refresh() {
        // Off the main thread, this re-posts refresh itself and stops; the posted run then passes
        // the check and reloads.
        if (postedToMain(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        })) {
            return;
        }
        // Replaces any slice set by setMessageList with the conversation's full message list.
        messages = conversation.getAllMessages();
        notifyDataSetChanged();
    }

    /**
     * Reloads and scrolls to the newest message.
     */
    public void refreshSelectLast() {
        if (postedToMain(new Runnable() {
            @Override
            public void run() {
                refreshSelectLast();
            }
        })) {
            return;
        }
        // Already on the main thread here, so refresh reloads inline before the selection moves.
        refresh();
        // Guards the empty list, which would select -1; with 10 messages the selection is row 9.
        if (messages.size() > 0) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Reloads and scrolls to the given row.
     */
    public void refreshSeekTo(final int position) {
        if (postedToMain(new Runnable() {
            @Override
            public void run() {
                refreshSeekTo(position);
            }
        })) {
            return;
        }
        refresh();
        // The position is passed as given, with no check against the reloaded size.
        listView.setSelection(position);
    }

    /**
     * Off the main thread, posts the work there and returns true; on it, returns false.
     */
    private boolean postedToMain(Runnable work) {
        // Only the main thread's looper equals the main looper; a thread with no looper gives null
        // here and so also has its work posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        // The work runs later, so it sees the adapter state at that moment, not at the time of the
        // call.
        mainHandler.post(work);
        return true;
    }

    public void setMessageList(List<EMMessage> messages) {
        // Copied, so later changes to the caller's list do not reach the adapter until another
        // setMessageList.
        this.messages = new ArrayList<>(messages);
        notifyDataSetChanged();
    }

    @Override
    public EMMessage getItem(int position) {
        // Positions outside 0 to size-1 give null instead of an index exception.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when messages are inserted above.
        return position;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Rows are not recycled: a row's layout depends on its message (direction and content).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        if (provider != null) {
            // Each shown message is handed to the profile provider before its row is set up.
            provider.put(message);
        }
        // A custom provider gets first choice; a null from it, or no provider at all, falls back
        // to createChatRow.
        EaseChatRow row = customRowProvider == null ? null : customRowProvider.getCustomChatRow(message, position, this);
        if (row == null) {
            row = createChatRow(message, position);
        }
        row.setUpView(message, position, itemClickListener, showUserNick);
        View avatar = row.findViewById(R.id.iv_userhead);
        // showAvatar defaults to false, so avatars stay hidden unless setShowAvatar(true) was
        // called.
        if (avatar != null && !showAvatar) {
            avatar.setVisibility(View.GONE);
        }
        // Sent messages take myBubbleBg and all others take otherBuddleBg; a null background
        // leaves the layout's own.
        Drawable bubbleBg = message.direct() == EMMessage.Direct.SEND ? myBubbleBg : otherBuddleBg;
        View bubble = row.findViewById(R.id.bubble);
        if (bubble != null && bubbleBg != null) {
            // A new drawable from the constant state gives each bubble its own instance, so bounds
            // and state set on one row do not change another row sharing the same source.
            bubble.setBackground(bubbleBg.getConstantState().newDrawable());
        }
        return row;
    }

    private EaseChatRow createChatRow(EMMessage message, int position) {
        // Voice is tested first; every other non-text type, images included, falls through to the
        // plain text row.
        if (message.getType() == EMMessage.Type.VOICE) {
            return new EaseChatRowVoice(context, message, position, this);
        }
        if (message.getType() != EMMessage.Type.TXT) {
            return new EaseChatRowText(context, message, position, this);
        }
        // Text messages go through the checks in this order and the first match wins, so a message
        // matching both isInquireTips and isTips gets EaseInquireNewTips, and isPreviewtableResult
        // is tried before isPreviewtable.
        if (MessageTxtImageUtils.isRecallMessage(message)) {
            return new EaseRecallTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isAutoResponseSettings(message)) {
            return new EaseAutoResponseSettingsTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isPerfectInfoTips(message)) {
            return new EasePerfectInfoTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isInquireTips(message)) {
            return new EaseInquireNewTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isTips(message)) {
            return new EaseChatTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isConsultUploadFile(message)) {
            return new EaseConsultUpLoadFileTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isSbysFollow(message)) {
            return new EaseSbysFollowTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isSbysVisit(message)) {
            return new EaseSbysVisitTips(context, message, position, this);
        } else if (MessageTxtImageUtils.isFollowupServicePackage(message)) {
            return new EaseFollowupServicePackageChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isServicePackage(message)) {
            return new EaseServicePackageChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isConsultAdviceReply(message)) {
            return new EaseConsultReplyChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            return new EaseConsultDetailChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isDetailMessage(message)) {
            return new EaseDetailChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isNetClinicDetail(message)) {
            return new EaseNetClinicDetailChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isBusSync(message)) {
            return new EaseBusDetailChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isDocorCard(message)) {
            return new EaseDoctorCardChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isMindGift(message)) {
            return new EaseMindGiftChatRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isExamination(message)) {
            return new EaseChatExamination(context, message, position, this);
        } else if (MessageTxtImageUtils.isRecipe(message)) {
            return new EaseChatEprescibing(context, message, position, this);
        } else if (MessageTxtImageUtils.isPreviewtableResult(message)) {
            return new EasePreviewTableResultRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isPreviewtable(message)) {
            return new EasePreviewTableRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isPerfectpatientdata(message)) {
            return new EasePerfectInfoRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isPASC(message)) {
            return new EasePASCRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isLightLiveRow(message)) {
            return new EaseLightLiveRow(context, message, position, this);
        } else if (MessageTxtImageUtils.isFollowupForm(message) || MessageTxtImageUtils.isInquireArticle(message)) {
            // Matches of isFollowupForm and isInquireArticle share this row class.
            return new EaseChatFollowupForm(context, message, position, this);
        } else if (MessageTxtImageUtils.isArticle(message) || MessageTxtImageUtils.isAssess(message) || MessageTxtImageUtils.isQuestionaire(message)) {
            // Matches of isArticle, isAssess and isQuestionaire share this row class.
            return new EaseChatFollowupFormFinish(context, message, position, this);
        } else if (MessageTxtImageUtils.isOtherFollowup(message)) {
            return new EaseChatFollowupFormNotFinish(context, message, position, this);
        }
        // Text that matches none of the checks shows as plain text.
        return new EaseChatRowText(context, message, position, this);
    }

    public void setShowUserNick(boolean showUserNick) {
        // Read only when rows are built; call notifyDataSetChanged or a refresh to redraw the rows
        // already shown.
        this.showUserNick = showUserNick;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setMyBubbleBg(Drawable myBubbleBg) {
        // A null value keeps the bubble layout's own background.
        this.myBubbleBg = myBubbleBg;
    }

    public void setOtherBuddleBg(Drawable otherBuddleBg) {
        this.otherBuddleBg = otherBuddleBg;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        customRowProvider = rowProvider;
    }

    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
}
