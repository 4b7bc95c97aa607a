/*
 * Phone-number input that, after every edit, strips all spaces, passes the digits to
 * AppUtils.formatPhone and writes the result back when it differs. A flag inside the watcher stops
 * that write-back from being formatted again, and a length filter caps the field at 13 characters.
 */
package com.android.sys.component.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.android.sys.utils.AppUtils;

/**
 * 手机号输入框：输入时自动按 3-4-4 加空格(如 138 0000 0000)，最多 11 位数字。
 */
public class ZpPhoneEditText extends EditText {

    public ZpPhoneEditText(Context context) {
        super(context);
        init();
    }

    public ZpPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 leaves room for 11 digits plus the two spaces described in the class comment.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        addTextChangedListener(new TextWatcher() {
            // Set while the watcher rewrites the text. s.replace fires afterTextChanged again, and
            // this flag makes that nested call return at once.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // Spaces are removed first so the formatter always gets bare digits, whether the
                // user added or deleted a digit or a space.
                String formatted = AppUtils.formatPhone(s.toString().replace(" ", ""));
                // The text is written back only when the result differs, so text that already
                // matches is left untouched.
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }
}
