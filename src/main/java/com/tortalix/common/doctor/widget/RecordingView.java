/*
 * Draws a press-to-record button: two filled circles with an icon, a translucent halo while
 * pressed, and rings that grow and fade. Touch down calls the listener's start, clears old rings
 * and starts a scheduler that adds a timestamped ring every 800 ms. Each new ring also posts a
 * 2400 ms animator on the UI thread whose updates trigger redraws. onDraw derives each ring's
 * radius and alpha from its age and drops rings older than 2400 ms. Touch up or cancel calls stop
 * only if start reported success, then shuts the scheduler down.
 */
package com.tortalix.common.doctor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortalix.common.doctor.R;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class RecordingView extends View {
    private static final int COLOR_BLUE_DARK = Color.parseColor("#55ccff");
    private static final int COLOR_BLUE_LIGHT = Color.parseColor("#77d5ff");
    private static final int COLOR_HALO = Color.parseColor("#80ffffff");

    /**
     * The scheduler thread adds points and the UI thread iterates and removes them in onDraw; the
     * concurrent queue lets both run without locking.
     */
    private ConcurrentLinkedQueue<RecordPoint> points = new ConcurrentLinkedQueue<>();
    /**
     * A new executor is created on every touch down and shut down on up or cancel.
     */
    private ScheduledExecutorService scheduler;

    private Paint fillPaint;
    private Paint strokePaint;
    private Bitmap iconBitmap;
    private boolean pressed = false;
    /**
     * Keeps start()'s result, so stop() is called only for a recording that actually began.
     */
    private boolean recording = false;

    private int iconResId = R.drawable.doctor_ic_micphone_white_36dp;
    private int iconLeft;
    private int iconTop;
    private int maxRadius;
    private int innerRadius;
    private int outerRadius;
    private int centerX;
    private int centerY;

    private RecordControlListener recordControlListener;

    public RecordingView(Context context) {
        super(context);
        initPaints(context);
    }

    public RecordingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public RecordingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public void setRecordControlListener(RecordControlListener recordControlListener) {
        this.recordControlListener = recordControlListener;
    }

    private void initPaints(Context context) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(COLOR_BLUE_DARK);

        setOnTouchListener(touchListener);
        setImageResources(context, iconResId);
    }

    /**
     * Only decodes the bitmap; iconLeft and iconTop are set in onSizeChanged, so a bitmap of a
     * different size set after layout keeps the old offsets until the next size change.
     */
    public void setImageResources(Context context, int resId) {
        iconBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 200x160 view gives maxRadius 80, centre (100,80), innerRadius 36 and
        // outerRadius 44, so rings grow from 44 to 80.
        maxRadius = Math.min(w, h) / 2;
        centerX = w / 2;
        centerY = h / 2;
        if (iconBitmap != null) {
            iconLeft = centerX - iconBitmap.getWidth() / 2;
            iconTop = centerY - iconBitmap.getHeight() / 2;
        }

        innerRadius = (int) (maxRadius * 0.45f);
        outerRadius = (int) (maxRadius * 0.55f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(COLOR_BLUE_LIGHT);
        canvas.drawCircle(centerX, centerY, outerRadius, fillPaint);

        fillPaint.setColor(COLOR_BLUE_DARK);
        canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);

        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, iconLeft, iconTop, fillPaint);
        }

        // The halo is drawn after the icon, so it tints both the circles and the icon.
        if (pressed) {
            fillPaint.setColor(COLOR_HALO);
            canvas.drawCircle(centerX, centerY, outerRadius, fillPaint);
        }

        Iterator<RecordPoint> iterator = points.iterator();
        while (iterator.hasNext()) {
            RecordPoint point = iterator.next();

            float ratio;

            // Age is read per ring; at 1200 ms the ratio is 0.5, so with radii 44 and 80 the ring
            // is drawn at radius 62 with alpha 127.
            long now = SystemClock.elapsedRealtime();
            // A ring older than 2400 ms gets a negative ratio and is removed in this same pass.
            if (now - point.startTime > 2400) {
                ratio = -1.f;
            } else {
                ratio = (float) (now - point.startTime) / 2400;
            }

            if (ratio < 0.f) {
                iterator.remove();
                continue;
            }

            int radius = (int) (outerRadius + (maxRadius - outerRadius) * ratio);
            strokePaint.setAlpha((int) (255 * (1.f - ratio)));
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
        }
    }

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This listener consumes every event, so performClick is called on touch down to keep
            // click listeners and accessibility events working.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                performClick();
            }

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (recordControlListener != null) {
                    // With no listener set, recording stays false, so stop is never called for
                    // this press.
                    recording = recordControlListener.start();
                }

                pressed = true;
                invalidate();
                // Clearing the queue drops rings left over from the previous press.
                points.clear();
                scheduler = Executors.newSingleThreadScheduledExecutor();
                // The first ring spawns at once and then every 800 ms; since each lives 2400 ms,
                // about three rings are visible at a time.
                scheduler.scheduleAtFixedRate(new SpawnTask(), 0, 800, TimeUnit.MILLISECONDS);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (recordControlListener != null && recording) {
                    recordControlListener.stop();
                }

                pressed = false;
                recording = false;

                if (scheduler != null) {
                    // shutdownNow stops new rings; rings already queued keep fading out through
                    // their own animators.
                    scheduler.shutdownNow();
                }
                invalidate();
            }
            // Returning true claims the whole gesture, so this view receives the later up or
            // cancel event.
            return true;
        }
    };

    final class RecordPoint {
        /**
         * Created on the scheduler thread, using the same clock that onDraw reads.
         */
        long startTime = SystemClock.elapsedRealtime();
    }

    final class SpawnTask implements Runnable {
        @Override
        public void run() {
            final RecordPoint point = new RecordPoint();
            points.add(point);

            // The animator is started on the UI thread through post; it only forces redraws for
            // the ring's 2400 ms life, while the geometry comes from startTime.
            post(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);
                    animator.setDuration(2400);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            postInvalidate();
                        }
                    });
                    animator.start();
                }
            });
        }
    }

    public interface RecordControlListener {

        /**
         * 开启录音，返回录音是否成功开启
         *
         * @return 录音是否成功开启
         */
        boolean start();

        /**
         * 停止录音
         */
        void stop();
    }

}
