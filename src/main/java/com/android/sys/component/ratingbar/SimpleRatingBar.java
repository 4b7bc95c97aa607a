/*
 * Draws five fixed-size stars in a row, each in grey with a gold fill covering the current score.
 * setStar clamps the score and triggers a redraw. onDraw builds each star's path and clips the
 * fill to the part of that star the score covers.
 */
package com.android.sys.component.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.sys.utils.DensityUtils;

/**
 * 五星评分显示(只读)：按分数填充，支持半颗星。
 */
public class SimpleRatingBar extends View {

    private static final int COUNT = 5;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int starSize = DensityUtils.dp2px(14);
    private final int gap = DensityUtils.dp2px(3);
    private float star;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFFFFB300);
        empty.setColor(0xFFDDDDDD);
    }

    public void setStar(float star) {
        // The score is clamped to 0..5, so 7 draws five full stars and -1 draws none.
        this.star = Math.max(0, Math.min(COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired size is 5 stars of 14dp plus 4 gaps of 3dp, giving 82dp by 14dp, adjusted to the
        // parent's constraints.
        setMeasuredDimension(resolveSize(COUNT * starSize + (COUNT - 1) * gap, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < COUNT; i++) {
            float left = i * (starSize + gap);
            Path path = starPath(left, starSize);
            canvas.drawPath(path, empty);
            // This is the fraction of star i to fill. With a score of 3.5, stars 0 to 2 get 1,
            // star 3 gets 0.5 and star 4 gets 0; any fraction works, not only halves.
            float part = Math.max(0, Math.min(1, star - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + starSize * part, starSize);
                canvas.drawPath(path, fill);
                canvas.restore();
            }
        }
    }

    private static Path starPath(float left, float size) {
        Path path = new Path();
        float cx = left + size / 2f;
        float cy = size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        // Ten points 36 degrees apart, starting straight up, alternate between the outer radius
        // and an inner radius of 0.4 of it.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
