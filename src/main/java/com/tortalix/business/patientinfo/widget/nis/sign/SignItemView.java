/*
 * Draws one value column of the vital-signs table: the same 17 row dividers as SignHeaderView, a
 * right-hand border, and the strings passed to setData centred in their rows. Entry i of the data
 * is drawn in row i, so callers must order values like the header rows and pass an empty string
 * for a blank cell. Sizes are read from SignLayoutUtil, whose computeLayout must run first.
 */
package com.tortalix.business.patientinfo.widget.nis.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tortalix.business.patientinfo.R;
import com.tortalix.common.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SignItemView extends View {

    private int backgroundColor;
    // 分隔线画笔
    private Paint dividerPaint = new Paint();

    // 文字画笔
    private TextPaint textPaint = new TextPaint();
    // 文字的高度
    private int textHeight = 0;

    // 数据
    private List<String> items = new ArrayList<>();

    public SignItemView(Context context) {
        super(context);

        initPaints(context);
    }

    public SignItemView (Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    public SignItemView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    private void initPaints (Context context) {
        backgroundColor = ResourceUtil.getColor(context, R.styleable.ColorStyle_whiteBackground);

        textPaint.setColor(ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorPrimary));
        textPaint.setTextSize(ResourceUtil.getTextSize(context, R.styleable.TextStyle_textSizeMinimum));
        textPaint.setAntiAlias(true);
        Rect bounds = new Rect();
        textPaint.getTextBounds("A", 0, 1, bounds);
        textHeight = bounds.height();

        dividerPaint.setColor(ResourceUtil.getColor(context, R.styleable.ColorStyle_dividerColor));
        dividerPaint.setStrokeWidth(SignLayoutUtil.gap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is cellWidth plus one gap for the border, rounded up because cellWidth is
        // fractional, e.g. 249.3 + 1 gives 251.
        setMeasuredDimension((int) Math.ceil(SignLayoutUtil.cellWidth + SignLayoutUtil.gap), SignLayoutUtil.viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景色
        canvas.drawColor(backgroundColor);

        float finishX = getWidth();

        // Seventeen rows with the header's divider formula, so each divider lands at the same y as
        // the matching header row.
        for (int i = 0; i < 17; i++) {
            float dividerY =  SignLayoutUtil.gap * i + SignLayoutUtil.cellHeight * (i + 1);
            canvas.drawLine(0, dividerY, finishX, dividerY, dividerPaint);
        }
        // The border is drawn gap pixels in from the right edge, inside the strip onMeasure added
        // for it.
        final float viewWidth = getWidth() - SignLayoutUtil.gap;
        final float viewHeight = SignLayoutUtil.viewHeight;

        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, dividerPaint);

        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i);
            // Null or empty entries leave their cell blank but still use up their row index.
            if (TextUtils.isEmpty(text)) continue;

            float textWidth = textPaint.measureText(text);
            // This local shadows the field: it is the row's baseline, found as in SignHeaderView,
            // while this.textHeight is the glyph height.
            float textHeight = SignLayoutUtil.cellHeight * (i + 1)
                    + SignLayoutUtil.gap * i
                    - (SignLayoutUtil.cellHeight - this.textHeight) / 2;
            canvas.drawText(text, (SignLayoutUtil.cellWidth - textWidth) / 2, textHeight, textPaint);
        }
    }

    /**
     * Copies the entries into this view's own list, so later changes to the caller's list are not
     * drawn, and invalidate schedules a redraw.
     */
    public void setData (List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        invalidate();
    }
}
