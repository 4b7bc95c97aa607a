/*
 * Draws an audio progress strip: a divider along the top edge, a grey track with the played part
 * in the primary colour, the elapsed time at the left and the total length at the right.
 * setProgress stores the fraction and the total milliseconds, then redraws.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tortalix.common.R;
import com.tortalix.common.utils.ResourceUtil;
import com.tortalix.lib.common.util.ViewUtil;

public class AudioPlayProgressView extends View{

	private float progress = 0F;
	private int textHeight;
	private int barHeight;
	private int dividerColor;
	private int horizontalPadding;

	private Paint timePaint;
	private Paint progressPaint;
    private Paint dividerPaint;

	private long durationMillis = 0L;
	private int textWidth;
	private int progressColor;

	public AudioPlayProgressView(Context context) {
		super(context);
		initViews(context);
	}

	public AudioPlayProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Measuring "00:00:00" once gives the text height used for vertical placement and the fixed
	 * width used to right-align the total time.
	 */
	private void initViews(Context context){
		horizontalPadding = ViewUtil.dp2px(context, 16.0F);
        barHeight = ViewUtil.dp2px(context, 4.0F);
        dividerColor = ResourceUtil.getColor(context, R.styleable.ColorStyle_dividerColor);
		progressColor = ResourceUtil.getAttributes(context, R.attr.colorPrimary);

		progressPaint = new Paint();
		progressPaint.setStrokeWidth(barHeight);

		timePaint = new Paint();

		int textColor = ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorPrimary);
		float textSize = ResourceUtil.getTextSize(context, R.styleable.TextStyle_textSizeNormal);
		timePaint.setTextSize(textSize);
		timePaint.setColor(textColor);
		timePaint.setAntiAlias(true);

		Rect bound = new Rect();
		timePaint.getTextBounds("00:00:00", 0, 8, bound);
		textHeight = bound.height();
		textWidth = bound.width();

        dividerPaint = new Paint();
		dividerPaint.setColor(dividerColor);
		dividerPaint.setStrokeWidth(1);
	}

	/**
	 * progress is expected between 0 and 1; it scales both the bar length and the elapsed time
	 * shown.
	 */
	public void setProgress(float progress, long durationMillis){
		this.progress = progress;
		this.durationMillis = durationMillis;
		invalidate();
	}


	@Override
    protected void onDraw(Canvas canvas) {
		// 顶部的标记线
        canvas.drawLine(0, 0, getWidth(), 0, dividerPaint);

		// The text baseline sits barHeight above the point half a text height below centre. For
		// example, height 100, textHeight 20 and barHeight 8 give y = 52 and put the bar at 68.
		int y = (getHeight() / 2 + textHeight / 2) - barHeight;
		// 画水平进度线
        int progressY = y + (barHeight * 2);
        // For example, width 400 and padding 32 leave xTotal 336; progress 0.25 then draws the
        // coloured part from 32 to 116.
        int xTotal = getWidth() - horizontalPadding * 2;
        progressPaint.setColor(dividerColor);
		canvas.drawLine(horizontalPadding, progressY, horizontalPadding + xTotal, progressY, progressPaint);

        // 画进度
        int xProgress = (int) (xTotal * progress);
		progressPaint.setColor(progressColor);
        canvas.drawLine(horizontalPadding, progressY, xProgress + horizontalPadding, progressY, progressPaint);

        // 画已播放的时间
        String progressStr = formatTime(true);
        canvas.drawText(progressStr, horizontalPadding, y, timePaint);
        // 画音频总时长
        String durationStr = formatTime(false);
        // Placed using the measured width of "00:00:00" rather than the width of this string.
        canvas.drawText(durationStr, getWidth() - horizontalPadding - textWidth, y, timePaint);
    }

    /**
     * true formats durationMillis * progress, false the full value; 3725000 formats as 01:02:05.
     */
    private String formatTime(boolean progressCalc){
		long duration = durationMillis;
		if(progressCalc){
			duration = (long) (durationMillis * progress);
		}
		duration = duration / 1000;
		long hours = duration / 3600;
		duration = duration % 3600;
		long minutes = duration / 60;
		duration = duration % 60;
		long seconds = duration;
		CharSequence text = TextUtils.concat(padTwoDigits(hours),":",
				padTwoDigits(minutes),":",
				padTwoDigits(seconds));
		return text.toString();
	}

	/**
	 * 5 gives "05" and 12 gives "12"; 0 and negative values give "00", and values of 100 or more
	 * are kept in full.
	 */
	private static String padTwoDigits(long value) {
		return value >= 10 ? String.valueOf(value) : ((value > 0) ? "0" + String.valueOf(value) : "00");
	}
}
