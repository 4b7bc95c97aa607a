/*
 * Draws a spinner of twelve white strokes around the view's centre and turns it one stroke step
 * every 120 ms. A single-thread scheduler ticks on a background thread, and each tick posts a
 * runnable to the UI thread, which advances the rotation and requests a redraw. Size changes set
 * the centre and radius used when drawing. The scheduler starts in the constructor and runs until
 * destroy() is called.
 */
package com.tortalix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 加载动画View
 */
public class ProgressAnimView extends View {

    private int radius;
    private int centerX;
    private int centerY;
    private int lineLength = 4;
    private int lineCount = 12;
    private int lineAngle;
    private Paint paint;
    private int rotateStep;

    private int rotation = 180;

    /**
     * 定时线程池
     */
    private ScheduledExecutorService executor;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            post(invalidateRunnable);
        }
    };

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            rotation += rotateStep;
            invalidate();
        }
    };

    public ProgressAnimView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The context must be an Activity, since it is cast to read the display metrics; any other
     * context throws ClassCastException.
     */
    private void initView(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.density <= 1) {
            // Stroke width drops from 4 to 2 pixels on screens with density at most 1.
            lineLength = (int) (lineLength * 0.5);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineLength);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        // With 12 lines this is -30, so each line sits 30 degrees from the previous one and every
        // tick turns the spinner by 30.
        lineAngle = -360 / lineCount;
        rotateStep = -lineAngle;

        startAnimation();
    }

    private void startAnimation() {
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(tickRunnable, 120, 120, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 圆心坐标
        centerX = w / 2;
        centerY = h / 2;

        // 半径
        radius = Math.min(centerX, centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 起始坐标x
        float start = radius * 2 * 0.7f;
        // Example: a 100 px square gives radius 50, so each stroke runs from x 70 to x 96 along
        // the centre line before rotation.
        int startX = (int) start;

        // 终端坐标x
        int endX = radius * 2 - lineLength;

        canvas.rotate(rotation, centerX, centerY);
        for (int index = 0; index < lineCount; index++) {
            if (index != 0) {
                canvas.rotate(lineAngle, centerX, centerY);
            }

            // Alpha falls by 16 per line, from 255 for the first to 79 for the twelfth.
            int alpha = 255 - 16 * index;
            paint.setAlpha(alpha);
            canvas.drawLine(startX, centerY, endX, centerY, paint);
        }
    }

    /**
     * Must be called when the view is no longer used; otherwise the scheduler thread keeps posting
     * redraws.
     */
    public void destroy() {
        executor.shutdownNow();
    }
}
