package com.hyphenate.easeui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The input bar of the chat input menu (text field, send, voice and "more" buttons). It reports
 * the user's actions to its listener.
 */
public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
    protected EaseChatPrimaryMenuListener listener;
    private final InputMethodManager inputManager;

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public EaseChatPrimaryMenuBase(Context context) {
        this(context, null, 0);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    protected void hideKeyboard() {
        if (getContext() instanceof Activity) {
            View focus = ((Activity) getContext()).getCurrentFocus();
            if (focus != null) {
                inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /** Switches to typing; bars without a voice mode are always typing. */
    protected void setModeKeyboard() {
    }

    public abstract void onExtendMenuContainerHide();

    public abstract void onEmojiconInputEvent(CharSequence emojiContent);

    public abstract void onEmojiconDeleteEvent();

    /** A common phrase was picked. */
    public abstract void onPhraseSelected(CharSequence phrase);

    /** Text to put at the cursor, e.g. an @-mention. */
    public abstract void onTextInsert(CharSequence text);

    public abstract EditText getEditText();

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onToggleVoiceBtnClicked();

        void onToggleExtendClicked();

        void onToggleEmojiconClicked();

        void onEditTextClicked();
    }
}
