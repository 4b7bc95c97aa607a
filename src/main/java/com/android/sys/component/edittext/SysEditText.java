/*
 * Extends EditText with two optional extras: a clear icon in the right compound-drawable slot, and
 * a typed/limit counter painted in the bottom-right corner. refreshDelIcon decides whether the
 * icon shows, and it runs on every text change, every focus change and every setDelIconShow call.
 * onTouchEvent clears the text when a finger lifts over whatever right drawable is present.
 * setMaxLength installs a length filter, and setMaxLengthShow turns on the counter that onDraw
 * paints. A view registered through setEnableSwitchView is enabled or disabled after every edit,
 * depending on whether the trimmed text is empty.
 */
package com.android.sys.component.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.sys.utils.DensityUtils;

/**
 * 输入框：可在右侧显示清除按钮(有焦点且有内容时)，可限制最大字数并在右下角显示“已输入/上限”。
 */
public class SysEditText extends EditText {

    /**
     * Off by default: there is no clear icon until setDelIconShow(true) is called.
     */
    private boolean delIconShow;
    private boolean maxLengthShow;
    /**
     * -1 means no limit has been set; onDraw draws the counter only when the value is above 0.
     */
    private int maxLength = -1;
    private Drawable delIcon;
    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private android.widget.TextView switchView;

    public SysEditText(Context context) {
        super(context);
        init();
    }

    public SysEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A platform drawable serves as the clear icon and is attached at its intrinsic size.
        delIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        countPaint.setColor(Color.GRAY);
        countPaint.setTextSize(DensityUtils.spToPx(12));
        countPaint.setTextAlign(Paint.Align.RIGHT);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from a clear tap, so the icon
                // goes away once the field is empty.
                refreshDelIcon();
                if (switchView != null) {
                    // Whitespace-only text counts as empty, so "  " leaves the switch view
                    // disabled.
                    switchView.setEnabled(s.toString().trim().length() > 0);
                }
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon; regaining focus shows it again if text remains.
        refreshDelIcon();
    }

    /**
     * view 只在输入框有内容(去掉首尾空白)时可用。
     */
    public void setEnableSwitchView(android.widget.TextView view) {
        this.switchView = view;
        // view must not be null. Its enabled state is set at once from the current text, and the
        // text watcher keeps it in step afterwards.
        view.setEnabled(getText().toString().trim().length() > 0);
    }

    public void setDelIconShow(boolean show) {
        this.delIconShow = show;
        refreshDelIcon();
    }

    /**
     * 按当前焦点与内容显示或隐藏清除按钮。
     */
    public void refreshDelIcon() {
        // All four conditions must hold; for example, a focused, enabled field with text still
        // shows no icon while delIconShow is false.
        boolean visible = delIconShow && isEnabled() && hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot. The left, top and bottom drawables are passed back unchanged
        // so they survive each refresh.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], visible ? delIcon : null, drawables[3]);
    }

    public void refreshState() {
        refreshDelIcon();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any right drawable counts as the clear target, whether this class set it or other code
        // did.
        Drawable right = getCompoundDrawables()[2];
        // The hit area is the drawable's width just inside the right padding. With width 300,
        // right padding 10 and a 48-pixel icon, an ACTION_UP at x ≥ 242 clears the text and
        // consumes the event.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 最多 maxLength 个字。
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces every filter the field had with this single LengthFilter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        invalidate();
    }

    public void setMaxLengthShow(boolean show) {
        this.maxLengthShow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maxLengthShow && maxLength > 0) {
            // The counter is right-aligned at the inner right edge and sits on the bottom padding,
            // raised by the paint's descent so its letters stay above it. The scroll offsets keep
            // it in place while the text scrolls. With 12 characters and a limit of 50 it reads
            // 12/50.
            canvas.drawText(length() + "/" + maxLength, getScrollX() + getWidth() - getPaddingRight(),
                    getScrollY() + getHeight() - getPaddingBottom() - countPaint.descent(), countPaint);
        }
    }
}
