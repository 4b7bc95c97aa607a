/*
 * Single-line text field that forwards each text change, and the keyboard's search action, to one
 * optional listener. Both callbacks read the listener field when the event fires, so the listener
 * can be set or replaced at any time after construction.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框：文字变化与按下键盘上的“搜索”分别回调。
 */
public class SearchBar extends EditText {

    public interface SearchViewListener {
        void onTextChanged(CharSequence text);

        void onSearch(EditText editText);
    }

    private SearchViewListener listener;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single line together with IME_ACTION_SEARCH makes the keyboard offer a search action
        // key instead of inserting newlines.
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, including text set from code.
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only when the search action was delivered lets other editor
                // actions, or a search with no listener, fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
                    listener.onSearch(SearchBar.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Passing null turns both callbacks off.
     */
    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }
}
