/*
 * Inflates a layout holding a text field and a send button, and passes the field's text to the
 * listener inherited from EaseChatPrimaryMenuBase. Phrases and emoji content are appended to the
 * field, and inserted text goes in at the cursor. The panel-hide and delete hooks do nothing.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.easeui.R;

/**
 * Text-only input bar: a field and a send button, nothing else.
 */
public class EaseChatInputOnlyTextMenu3 extends EaseChatPrimaryMenuBase {
    private final EditText editText;

    public EaseChatInputOnlyTextMenu3(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu3, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString();
                // Empty text, or no listener yet, sends nothing and leaves the field as it is;
                // otherwise the field is cleared before the listener runs.
                if (listener != null && !TextUtils.isEmpty(s)) {
                    editText.setText("");
                    listener.onSendBtnClicked(s);
                }
            }
        });
    }

    @Override
    public void onExtendMenuContainerHide() {
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        editText.append(emojiContent);
    }

    @Override
    public void onEmojiconDeleteEvent() {
    }

    @Override
    public void onPhraseSelected(CharSequence phrase) {
        editText.append(phrase);
        // Moves the cursor past the appended phrase so typing continues after it.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onTextInsert(CharSequence text) {
        editText.getText().insert(editText.getSelectionStart(), text);
    }

    @Override
    public EditText getEditText() {
        return editText;
    }
}
