/*
 * A search box that reads two styleable attributes, editable and hint, and wires its inner
 * EditText in one of two modes. In editable mode the keyboard's search action hides the soft
 * keyboard and reports the text, each text change toggles the clear button and reports the new
 * text, and the clear button empties the field. In the other mode the field cannot take focus and
 * a tap is reported as inputClick. All events go to one ActionListener, which may be null.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.common.R;

public class SearchInputView extends FrameLayout {
    private EditText editText;
    private ImageView clearButton;

    private ActionListener actionListener;

    public SearchInputView(Context context) {
        super(context);
        initView(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_input, this);
        editText = (EditText) findViewById(R.id.et);
        clearButton = (ImageView) findViewById(R.id.iv_clear);

        // Built without attrs, the attribute set is null and the defaults below apply: editable,
        // with no hint.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchInputView);
        final boolean editable;
        String hint;
        try {
            editable = ta.getBoolean(R.styleable.SearchInputView_editable, true);
            hint = ta.getString(R.styleable.SearchInputView_hint);
        } finally {
            ta.recycle();
        }

        if (editable) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other editor actions return false so the editor keeps its default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            // Hiding uses this view's window token, which belongs to the same
                            // window as the field.
                            imm.hideSoftInputFromWindow(getWindowToken(), 0);
                        }

                        if (actionListener != null) {
                            actionListener.searchClick(editText.getText());
                        }

                        return true;
                    }
                    return false;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button shows only while the field holds text; emptying it, by
                    // typing or by the clear button, hides it again.
                    clearButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                    if (actionListener != null) {
                        actionListener.inputTextChange(s);
                    }
                }
            });

            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires afterTextChanged, so the listener also receives
                    // inputTextChange with an empty Editable.
                    editText.setText("");
                }
            });
        } else {
            // Without focus the keyboard never opens, so the field acts only as a tap target.
            editText.setCursorVisible(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.inputClick();
                    }
                }
            });
        }

        editText.setHint(hint);
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * In editable mode this also fires the text watcher, so the listener sees programmatic changes
     * too.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public interface ActionListener {
        void searchClick(Editable editable);

        void inputTextChange(Editable editable);

        void inputClick();
    }

    /**
     * 简单实现
     */
    public static class ActionListenerImpl implements ActionListener {

        /**
         * Every method of this class is empty, so a subclass overrides only the events it needs.
         */
        @Override
        public void searchClick(Editable editable) {

        }

        @Override
        public void inputTextChange(Editable editable) {

        }

        @Override
        public void inputClick() {

        }
    }
}
