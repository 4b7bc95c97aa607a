/*
 * Draws a text watermark repeated over a grid tilted by -30 degrees, hidden until showWaterMark
 * supplies the text. The grid size is fixed at construction from the screen size; showWaterMark
 * measures the text to set the baseline offset and requests a redraw.
 */
package com.tortalix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.tortalix.common.R;
import com.tortalix.common.utils.ResourceUtil;

public class WaterMarkView extends View {

    private TextPaint textPaint;

    private String text;

    // 单个水印占据的宽度
    private int cellWidth = 720;

    // 单个水印占据的高度
    private int cellHeight = 400;

    // 列数
    private int columns;

    // 行数
    private int rows;

    // 文字上偏移
    private int textOffset;

    private boolean visible = false;

    public WaterMarkView(Context context) {
        super(context);
        initView(context);
    }

    public WaterMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ResourceUtil.getTextSize(context, R.styleable.TextStyle_textSizeNormal));
        textPaint.setColor(getResources().getColor(R.color.water_mark_text_color));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The context must be an Activity; each axis gets two extra cells, e.g. a 1080×1920 screen
        // gives 1080/720 + 2 = 3 columns and 1920/400 + 2 = 6 rows.
        columns = metrics.widthPixels / cellWidth + 2;
        rows = metrics.heightPixels / cellHeight + 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before showWaterMark the text is null, so drawing is skipped.
        if (!visible) {
            return;
        }

        // save and restore keep the rotation from affecting anything drawn after this view.
        canvas.save();

        // 顺时针旋转-30度
        canvas.rotate(-30f, getWidth() / 2f, getHeight() / 2f);

        for (int row = 0; row < rows; row++) {
            //横向偏移
            int cellOffsetBase = row * 120;
            // Each row shifts right by 120 px, so row 3 starts at x 360; textOffset moves every
            // baseline down so row 0 is not cut off at the top.
            int cellY = row * cellHeight + textOffset;
            for (int column = 0; column < columns; column++) {
                int cellX = column * cellWidth + cellOffsetBase;
                canvas.drawText(text, cellX, cellY, textPaint);
            }
        }

        canvas.restore();
    }

    public void showWaterMark(String text) {
        this.text = text;
        visible = true;

        Rect rect = new Rect();
        // Only the first character is measured, so the text must be non-empty; its height becomes
        // the downward offset of every row.
        textPaint.getTextBounds(this.text, 0, 1, rect);
        textOffset = rect.height();

        invalidate();
    }
}
