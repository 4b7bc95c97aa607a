/*
 * Chat input bar that switches between a keyboard mode (text field plus send button) and a voice
 * mode (press-to-speak button), and forwards user actions to the listener inherited from the base
 * menu. The constructors call init, which finds the views, registers this class as click listener,
 * attaches focus, text and touch listeners, and ends in keyboard mode. The send button is shown
 * only while the field holds text; the text watcher and setModeKeyboard keep that in step. Emoji,
 * phrase and delete events from other panels edit the text field directly.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hyphenate.easeui.R;

public class EaseChatInputOnlyTextMenu4 extends EaseChatPrimaryMenuBase implements OnClickListener {

	private EditText editText;
	private View buttonSetModeKeyboard;
	private View buttonSetModeVoice;
	private View buttonSend;
	private View buttonPressToSpeak;
	/**
	 * Wraps the text field: its background switches between the normal and active drawables, and
	 * it is hidden in voice mode.
	 */
	private RelativeLayout mEtLayout;


	private EaseVoiceRecorderView voiceRecorderView;
	private Context context;
	private Button buttonMore;

	public EaseChatInputOnlyTextMenu4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Passes defStyle 0 to the three-argument constructor, so init runs exactly once per instance
	 * on every path.
	 */
	public EaseChatInputOnlyTextMenu4(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EaseChatInputOnlyTextMenu4(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu4, this);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		mEtLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		buttonSend = findViewById(R.id.btn_send);
		buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		buttonMore = (Button) findViewById(R.id.btn_more);
		// Starts with the normal background; the focus listener below swaps it to active while the
		// field has focus.
		mEtLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);

		buttonSetModeVoice.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		buttonMore.setOnClickListener(this);
		editText.setOnClickListener(this);
        buttonSetModeKeyboard.setOnClickListener(this);
		editText.requestFocus();

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus){
					mEtLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_active);
				} else {
					mEtLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);

				}
			}
		});

		// Recomputes send-button visibility on every edit, e.g. typing "a" into an empty field
		// shows it and deleting that last character hides it again.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (!TextUtils.isEmpty(charSequence)){
					buttonSend.setVisibility(VISIBLE);
				} else {
					buttonSend.setVisibility(GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// Returning false when no listener is set leaves the touch unconsumed, so the button does
		// not record a press-to-speak gesture.
		buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 长按说话
				if (listener != null) {
					return listener.onPressToSpeakBtnTouch(v, event);
					
				}
				return false;
			}
		});

		// Fixes the initial layout: text field and voice toggle shown, keyboard toggle and
		// press-to-speak hidden.
		setModeKeyboard();

	}

	public void setPressToSpeakRecorderView(EaseVoiceRecorderView voiceRecorderView) {
		this.voiceRecorderView = voiceRecorderView;
	}

	@Override
	public void onEmojiconInputEvent(CharSequence emojiContent) {
		// Appends at the end of the text, not at the cursor position.
		editText.append(emojiContent);
	}

	@Override
	public void onPhraseSelected(CharSequence phrase) {
		// Rebuilds the whole text and moves the cursor to its end, e.g. "hi" plus "ok" gives
		// "hiok" with the selection at 4; setText also fires the text watcher, which shows the
		// send button.
		String oldText = editText.getText().toString();
		String newText = oldText + phrase;

		editText.setText(newText);
		editText.setSelection(newText.length());
		
	}

	@Override
	public void onTextInsert(CharSequence text) {
	}

	@Override
	public void onEmojiconDeleteEvent() {
		if (!TextUtils.isEmpty(editText.getText())) {
			// Action 0 is a key-down DEL, so the field deletes one character before the cursor as
			// a backspace press would; it is skipped on empty text.
			KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
			editText.dispatchKeyEvent(event);
		}
	}

	@Override
	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send) {
			if (listener != null) {
				// The text is read before clearing; clearing fires the text watcher, which hides
				// the send button. Without a listener nothing is sent and the text stays.
				String s = editText.getText().toString();
				editText.setText("");
				listener.onSendBtnClicked(s);
			}
		} else if (id == R.id.btn_set_mode_voice) {
			setModeVoice();
			if (listener != null) {
				listener.onToggleVoiceBtnClicked();
			}
		} else if (id == R.id.btn_set_mode_keyboard) {

            // Both toggle directions report through the same onToggleVoiceBtnClicked callback.
            setModeKeyboard();
            if (listener != null) {
                listener.onToggleVoiceBtnClicked();
            }
		}else if (id == R.id.btn_more) {
			// Forces the text field back and hides press-to-speak, but leaves the two mode toggle
			// buttons as they were.
			mEtLayout.setVisibility(View.VISIBLE);
			buttonPressToSpeak.setVisibility(GONE);
			if (listener != null) {
				listener.onToggleExtendClicked();
			}
		}
		//获取光标
		else if (id == R.id.et_sendmessage) {
			editText.setCursorVisible(true);
			mEtLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_active);
			if (listener != null) {
				listener.onEditTextClicked();
			}
		}
		else if (id == R.id.rl_face) {
			if (listener != null) {
				listener.onToggleEmojiconClicked();
			}
		}
	}

	protected void setModeVoice() {
		// Hides the soft keyboard before the text field disappears.
		hideKeyboard();
		mEtLayout.setVisibility(View.GONE);
 		buttonSend.setVisibility(GONE);
		buttonPressToSpeak.setVisibility(View.VISIBLE);
		buttonSetModeVoice.setVisibility(View.GONE);
		buttonSetModeKeyboard.setVisibility(View.VISIBLE);

	}

	protected void setModeKeyboard() {
		mEtLayout.setVisibility(View.VISIBLE);
		editText.requestFocus();
		buttonSetModeKeyboard.setVisibility(GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(GONE);
		// The text watcher fires only on edits, so visibility is recomputed here for text already
		// kept from before voice mode.
		if (!TextUtils.isEmpty(editText.getText())){
			buttonSend.setVisibility(VISIBLE);
		} else {
			buttonSend.setVisibility(GONE);
		}
	}


	@Override
	public void onExtendMenuContainerHide() {
	}

}
