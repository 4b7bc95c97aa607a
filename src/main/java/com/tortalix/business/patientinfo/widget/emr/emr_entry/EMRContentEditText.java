/*
 * Edit text that draws ruled lines under its text, like lined paper. init removes the stock
 * background and sets top gravity, 4 px side padding and a 48 px text size. onDraw draws the rules
 * first and then lets the superclass draw the text over them.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 带有下划线的edittext，比较适合做电子病历的数据录入框
 */
public class EMRContentEditText extends AppCompatEditText {

    private static final int lineColor = Color.parseColor("#cccccc");
    /**
     * Pixels below each baseline at which a rule is drawn; it is public, so callers can move the
     * rules.
     */
    public int lineOffset = 8;
    /**
     * Reused on every draw so onDraw does not allocate; getLineBounds fills it with each line's
     * bounds.
     */
    private Rect lineBounds;
    private Paint linePaint;

    public EMRContentEditText(Context context) {
        super(context);
        init();
    }

    public EMRContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EMRContentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        lineBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(lineColor);
        setBackground(null);//取消原生的背景色
        setGravity(Gravity.TOP);
        setPadding(4, 0, 4, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();//带有换行和占满显示区域的行数
        int baseline = 0;
        Rect rect = lineBounds;
        Paint paint = linePaint;
        for (int i = 0; i < count; i++) {
            baseline = getLineBounds(i, rect);
            canvas.drawLine(rect.left, baseline + lineOffset, rect.right, baseline + lineOffset, paint);
        }
        // Short text gets 29 more rules below its last line, spaced one line height apart. With 2
        // text lines, 2 + 29 = 31 rules are drawn; from 30 text lines on, only the text lines get
        // rules.
        if (count < 30)
            for (int i = 1; i < 30; i++) {
                baseline += getLineHeight();
                canvas.drawLine(rect.left, baseline + lineOffset, rect.right, baseline + lineOffset, paint);
            }
        // Called last so the text is drawn over the rules.
        super.onDraw(canvas);
    }
}
