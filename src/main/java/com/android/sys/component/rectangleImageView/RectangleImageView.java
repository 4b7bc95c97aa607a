/*
 * Clips the image drawing to a rounded rectangle with 4dp corners, matching the view's current
 * size.
 */
package com.android.sys.component.rectangleImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.sys.utils.DensityUtils;

/**
 * 圆角矩形显示的 ImageView(圆角 4dp)。
 */
public class RectangleImageView extends ImageView {

    private final Path clip = new Path();
    private final float radius = DensityUtils.dp2px(4);

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused, so it is reset first; otherwise shapes from earlier draws would pile
        // up.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Save and restore keep the clip limited to the image drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
