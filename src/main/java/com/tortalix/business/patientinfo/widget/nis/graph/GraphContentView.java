/*
 * Custom view that paints the scrolling body of a vital signs chart. It draws a grid of day
 * columns, each split into six time sub columns, then three header rows of per-day labels and a
 * row of time marks. Last come the breath, pulse and temperature series, drawn as circles joined
 * by lines. All geometry comes from the static sizes in GraphLayoutConfig, and the width grows
 * with the number of days passed to setDayList. Point coordinates are used directly as canvas
 * pixels, so drawing does no scaling.
 */
package com.tortalix.business.patientinfo.widget.nis.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tortalix.business.patientinfo.R;
import com.tortalix.common.utils.ResourceUtil;
import com.tortalix.lib.common.log.L;

import java.util.ArrayList;
import java.util.List;

public class GraphContentView extends View {
    /**
     * Shared by the header labels and the time marks; its color is set before each of those
     * passes.
     */
    private TextPaint textPaint = new TextPaint();

    private Paint dividerPaint = new Paint();
    private Paint pointPaint = new Paint();
    private Paint labelPaint = new Paint();
    private Paint linePaint = new Paint();
    private Path linePath = new Path();

    /**
     * Day columns in display order; the list size sets both the measured width and how many
     * columns are drawn.
     */
    private List<DayLabels> days = new ArrayList<>();

    private int backgroundColor;
    private int textColor;
    /**
     * Height of a capital letter at the current text size, used to center baselines vertically
     * inside cells.
     */
    private int textHeight;

    private List<DataPoint> breathPoints = new ArrayList<>();
    private List<DataPoint> pulsePoints = new ArrayList<>();
    private List<DataPoint> temperaturePoints = new ArrayList<>();

    public GraphContentView(Context context) {
        super(context);
        init(context);
    }

    public GraphContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. labelPaint copies textPaint's settings first and only then
     * takes the smaller point label size. Applying a pixel unit leaves the dimension value
     * unchanged.
     */
    private void init(Context context) {
        backgroundColor = ResourceUtil.getColor(context, R.styleable.ColorStyle_whiteBackground);
        textColor = ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorPrimary);
        textPaint.setTextSize(ResourceUtil.getTextSize(context, R.styleable.TextStyle_textSizeMinimum));
        textPaint.setAntiAlias(true);
        Rect rect = new Rect();
        textPaint.getTextBounds("A", 0, 1, rect);
        textHeight = rect.height();

        dividerPaint.setColor(ResourceUtil.getColor(context, R.styleable.ColorStyle_dividerColor));
        dividerPaint.setStrokeWidth(GraphLayoutConfig.gap);

        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(GraphLayoutConfig.gridStrokeWidth);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(GraphLayoutConfig.curveStrokeWidth);

        labelPaint.set(textPaint);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_8), getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At least three day widths are reserved even when there are fewer days, so one day with a
        // dayWidth of 120 still measures 360 wide. The height is graphHeight, the same value the
        // header view uses, so the rows of both views line up.
        int days = Math.max(3, this.days.size());
        L.d(this, "onMeasure", "days = " + days);
        setMeasuredDimension((int) (GraphLayoutConfig.dayWidth * days), GraphLayoutConfig.graphHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        // draw grid line
        // draw horizontal divider lines
        int width = getWidth();
        // Nineteen lines, each at the bottom edge of a row. Row i ends at cellHeight*(i+1) plus
        // one gap per earlier row; with cellHeight 20 and gap 1, the third line sits at 62.
        for (int i = 0; i < 19; i ++) {
            float left = 0;
            float right = width;
            float top = GraphLayoutConfig.cellHeight * (i + 1) + GraphLayoutConfig.gap * i;
            float bottom = top;
            canvas.drawLine(left, top, right, bottom, dividerPaint);
        }

        // draw vertical divider lines
        float top = (GraphLayoutConfig.cellHeight * 3 + GraphLayoutConfig.gap * 3);
        int height = getHeight();
        // Inner lines start below the three header rows, at three cell heights plus three gaps, so
        // those rows stay undivided. The time mark row and everything below it are split into six
        // sub columns per day.
        for (int day = 0; day < days.size(); day ++) {
            float dayLeft = day * GraphLayoutConfig.dayWidth;
            for (int i = 0; i < 6; i ++) {
                float left = dayLeft + GraphLayoutConfig.subColumnWidth * (i + 1) + GraphLayoutConfig.gap * i;
                float bottom = height;
                float thisTop = top;
                if (i == 5) {
                    // 最后一组垂直线要划到顶部
                    thisTop = 0;
                }
                canvas.drawLine(left, thisTop, left, bottom, dividerPaint);
            }
        }

        // draw header labels of each day
        textPaint.setColor(textColor);
        for (int day = 0; day < days.size(); day ++) {
            float dayLeft = day * GraphLayoutConfig.dayWidth;
            // Each label is centered in the whole day width and in header row i. Its baseline is
            // the row's bottom edge raised by half the space that textHeight leaves free. Empty
            // labels, which are the DayLabels default, are skipped.
            for (int i = 0; i < days.get(day).labels.length; i++) {
                String text = days.get(day).labels[i];
                if (!TextUtils.isEmpty(text)) {
                    float textWidth = textPaint.measureText(text);
                    float left = dayLeft + (GraphLayoutConfig.dayWidth - textWidth) / 2;
                    float baseline = GraphLayoutConfig.cellHeight * (i + 1) + GraphLayoutConfig.gap * i - (GraphLayoutConfig.cellHeight - textHeight) / 2;
                    canvas.drawText(text, left, baseline, textPaint);
                }
            }
        }

        // draw time mark
        textPaint.setColor(textColor);
        // The fourth row holds one mark per sub column, each centered in its own sub column of the
        // day.
        float timeBaseline = GraphLayoutConfig.cellHeight * 4 + GraphLayoutConfig.gap * 3 - (GraphLayoutConfig.cellHeight - textHeight) / 2;
        for (int day = 0; day < days.size(); day ++) {
            float dayLeft = day * GraphLayoutConfig.dayWidth;
            for (int i = 0; i < GraphLayoutConfig.timeLabels.length; i ++) {
                String mark = GraphLayoutConfig.timeLabels[i];
                float textWidth = textPaint.measureText(mark);
                float left = dayLeft + GraphLayoutConfig.subColumnWidth * i + GraphLayoutConfig.gap * i + (GraphLayoutConfig.subColumnWidth - textWidth) / 2;
                canvas.drawText(mark, left, timeBaseline, textPaint);
            }
        }

        // Series are drawn after the grid and text so they lie on top, and in this order, so
        // temperature covers pulse and pulse covers breath where they overlap.
        drawSeries(canvas, breathPoints, R.color.patientinfo_color_breath);
        drawSeries(canvas, pulsePoints, R.color.patientinfo_color_pulse);
        drawSeries(canvas, temperaturePoints, R.color.patientinfo_color_temperature);
    }

    /**
     * Draws one series in one color: a stroked circle at each point, the optional label centered
     * above the circle, and a polyline through the points in list order.
     */
    private void drawSeries(Canvas canvas, List<DataPoint> points, int colorRes) {
        int color = getResources().getColor(colorRes);
        pointPaint.setColor(color);
        linePaint.setColor(color);
        labelPaint.setColor(color);

        // The polyline is stroked in pieces of at most ten lineTo segments. After each full piece,
        // the path is reset and restarted with a moveTo at the current point.
        int linePartSize = 10;
        int linePartCount = 0;
        linePath.reset();
        for (int i = 0; i < points.size(); i ++) {
            DataPoint point = points.get(i);

            canvas.drawCircle(point.pointX, point.pointY, GraphLayoutConfig.pointRadius, pointPaint);

            if (!TextUtils.isEmpty(point.label)) {
                float width = labelPaint.measureText(point.label);
                float x = point.pointX - width / 2;
                // The label's baseline sits one pointRadius plus labelOffset above the point's
                // center, so the text clears the circle.
                float y = point.pointY - GraphLayoutConfig.pointRadius - GraphLayoutConfig.labelOffset;
                canvas.drawText(point.label, x, y, labelPaint);
            }
            // The first point only moves the pen, so a series with a single point gets its circle
            // but no line.
            if (linePath.isEmpty()) {
                linePath.moveTo(point.pointX, point.pointY);
            } else {
                linePath.lineTo(point.pointX, point.pointY);
                linePartCount ++;
            }

            if (linePartCount == linePartSize) {
                canvas.drawPath(linePath, linePaint);
                linePath.reset();
                linePath.moveTo(point.pointX, point.pointY);
                linePartCount = 0;
            }
        }
        // Strokes the segments left after the last full piece; nothing is drawn when the count is
        // zero.
        if (linePartCount != 0) {
            canvas.drawPath(linePath, linePaint);
        }
    }

    /**
     * Copies the given days into this view's own list, so later changes to the caller's list do
     * not reach it; onMeasure and onDraw read the copy.
     */
    void setDayList(List<DayLabels> days) {
        this.days.clear();
        this.days.addAll(days);
    }

    /**
     * Text for the three header rows of one day, with each index matching a row counted from the
     * top.
     */
    static final class DayLabels {
        String[] labels = new String[3];

        /**
         * Empty strings instead of nulls, so onDraw can skip unset rows with its empty check.
         */
        DayLabels() {
            labels[0] = "";
            labels[1] = "";
            labels[2] = "";
        }
    }

    /**
     * One plotted point in this view's pixel coordinates; a null or empty label draws no text.
     */
    static final class DataPoint {
        float pointX;
        float pointY;
        String label;
    }
}
