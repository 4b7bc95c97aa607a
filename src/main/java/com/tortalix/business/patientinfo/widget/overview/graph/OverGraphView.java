/*
 * Draws a fixed-size vital-signs chart with a grid, a left label area and three curves (breath,
 * pulse, temperature). init resolves the theme colours and text size, and measures the text height
 * that later centring uses. onDraw paints the grid lines, then the vertical name and three tick
 * values for each vital, then the time labels across the top, and finally each curve. All geometry
 * comes from SignGraphHelper constants. setData replaces the three point lists, which are already
 * in pixel coordinates. drawSeries reuses one shared Path and the paints, so the curves are drawn
 * one after another.
 */
package com.tortalix.business.patientinfo.widget.overview.graph;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 生命体征曲线图表
 */
public class OverGraphView extends View {
    /**
     * 指标名称，共3个
     */
    private static final String[] vitalNames = {"呼吸", "脉搏", "体温"};

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 曲线图上文字颜色
     */
    private int secondaryTextColor;

    /**
     * 文字高度
     */
    private int textHeight;

    /**
     * 呼吸曲线点
     */
    private List<GraphPoint> breathPoints = new ArrayList<>();

    /**
     * 脉搏曲线点
     */
    private List<GraphPoint> pulsePoints = new ArrayList<>();

    /**
     * 体温曲线点
     */
    private List<GraphPoint> temperaturePoints = new ArrayList<>();

    /**
     * 用于绘制文字
     */
    private TextPaint textPaint = new TextPaint();

    /**
     * 用于绘制网格线
     */
    private Paint gridPaint = new Paint();

    /**
     * 用于绘制曲线的点
     */
    private Paint circlePaint = new Paint();

    /**
     * 用于绘制曲线的数值
     */
    private Paint valuePaint = new Paint();

    /**
     * 用于绘制曲线的连线
     */
    private Paint linePaint = new Paint();

    /**
     * 用于装配曲线绘制的Path
     */
    private Path path = new Path();

    public OverGraphView(Context context) {
        super(context);
        init(context);
    }

    public OverGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must run before any drawing, because onDraw centres text using textHeight and paints with
     * the colours set here.
     */
    private void init(Context context) {
        // 获取主题样式配置
        backgroundColor = ResourceUtil.getColor(context, R.styleable.ColorStyle_whiteBackground);
        secondaryTextColor = ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorSecondary);

        // 设置文字大小并测量文字高度
        textPaint.setTextSize(ResourceUtil.getTextSize(getContext(), R.styleable.TextStyle_textSizeMinimum));
        textPaint.setAntiAlias(true);
        Rect rect = new Rect();
        // The height of the single glyph "A" stands in as the line height for all vertical
        // centring in onDraw.
        textPaint.getTextBounds("A", 0, 1, rect);
        textHeight = rect.height();

        // 设置网格线颜色
        gridPaint.setColor(ResourceUtil.getColor(context, R.styleable.ColorStyle_dividerColor));
        gridPaint.setStrokeWidth(SignGraphHelper.unit);

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(SignGraphHelper.thinLine);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(SignGraphHelper.tickWidth);

        // valuePaint copies textPaint's settings, anti-aliasing included, and then only shrinks
        // the size. With COMPLEX_UNIT_PX, applyDimension returns getDimension's pixel value as it
        // is.
        valuePaint.set(textPaint);
        valuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_8), getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored. The size is always SignGraphHelper.screenWidth
        // by SignGraphHelper.contentWidth, and the super call is overwritten.
        setMeasuredDimension(SignGraphHelper.screenWidth, SignGraphHelper.contentWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 设置背景色
        canvas.drawColor(backgroundColor);

        // 绘制内容

        // 画横线共9条
        float startX = SignGraphHelper.unit * 3 + SignGraphHelper.leftMargin * 3, width = getWidth(), startY, stopY;
        // Line i sits at y = i*(spacing+unit). For example, i=2 gives 2*spacing+2*unit, so each
        // row is one spacing tall plus one line width.
        for (int i = 0; i < 9; i++) {
            // 线起始点（横坐标）
            // 第一条和最后一条为通栏线，其余线从左侧三列之后开始
            startX = (i == 0 || i == 8) ? 0f : SignGraphHelper.unit * 3 + SignGraphHelper.leftMargin * 3;
            // 线起始点（纵坐标）
            startY = i * SignGraphHelper.spacing + i * SignGraphHelper.unit;
            // 线终点（纵坐标，与起点在一个水平线上）
            stopY = i * SignGraphHelper.spacing + i * SignGraphHelper.unit;
            // 将画笔移到起点并绘制直线
            canvas.drawLine(startX, startY, width, stopY, gridPaint);
        }

        // startLeft outlives the loop. After i=2 it holds 3*leftMargin+2*unit, the right edge of
        // the label area, and the column loop below builds on that value.
        float startLeft = 0, startTop, stopTop;
        float height = getHeight();
        for (int i = 0; i < 3; i++) {
            // 线起始点（横坐标），左侧三列的分隔竖线
            startLeft = SignGraphHelper.leftMargin * (i + 1) + SignGraphHelper.unit * i;
            // 线起始点（纵坐标）
            startTop = 0f;
            // 线终点（纵坐标）
            stopTop = height;
            // 将画笔移到起点并绘制直线
            canvas.drawLine(startLeft, startTop, startLeft, stopTop, gridPaint);
        }

        // Column divider i sits at startLeft+columnWidth*(i+1)+unit*i. Five lines are drawn after
        // the last label divider, one per column width.
        for (int i = 0; i < 5; i++) {
            // 线起始点（横坐标），从左侧三列之后按列宽排布
            float left = SignGraphHelper.columnWidth * (i + 1) + startLeft + SignGraphHelper.unit * i;
            // 线起始点（纵坐标）
            startTop = 0f;
            // 线终点（纵坐标）
            stopTop = height;
            // 将画笔移到起点并绘制直线
            canvas.drawLine(left, startTop, left, stopTop, gridPaint);
        }


        // Each vital gets four strings: the name, then three tick values from computeTicks over
        // that vital's SignGraphHelper.ranges pair. All are drawn in the vital's own label column
        // i.
        for (int i = 0; i < vitalNames.length; i++) {
            String vitalName = vitalNames[i];
            String[] ranges = new String[4];
            ranges[0] = vitalName;
            float[] computeRanges = SignGraphHelper.computeTicks(SignGraphHelper.ranges[i][0], SignGraphHelper.ranges[i][1]);
            // The ticks are taken in reverse: row 1 gets computeRanges[2] and row 3 gets
            // computeRanges[0]. This needs computeTicks to return at least three values.
            for (int j = 1; j < 4; j++) {
                // A value with a zero tenths digit prints as an integer. For example, 36.0 gives
                // "36" and 36.5 gives "36.5".
                if ((computeRanges[3 - j] * 10 % 10) == 0) {
                    ranges[j] = String.valueOf((int) computeRanges[3 - j]);
                } else {
                    ranges[j] = String.valueOf(computeRanges[3 - j]);
                }
            }
            for (int j = 0; j < ranges.length; j++) {
                String r = ranges[j];
                if (TextUtils.isEmpty(r)) {
                    continue;
                }
                if (j == 0) {
                    // 第一个格子上的竖排文字
                    if (i == 0) {
                        textPaint.setColor(getResources().getColor(R.color.patientinfo_color_breath));
                    } else if (i == 1) {
                        textPaint.setColor(getResources().getColor(R.color.patientinfo_color_pulse));
                    } else if (i == 2) {
                        textPaint.setColor(getResources().getColor(R.color.patientinfo_color_temperature));
                    }
                    char[] chars = r.toCharArray();
                    // 竖排文字在两行高度内居中时的起始纵坐标
                    float y = (2 * SignGraphHelper.spacing + SignGraphHelper.unit - (chars.length * textHeight + SignGraphHelper.labelOffset * (chars.length - 1))) / 2f + SignGraphHelper.unit;
                    for (int k = 0; k < chars.length; k++) {
                        String character = String.valueOf(chars[k]);
                        // 第k个字的基线位置=起始位置+前k个字的高度与间距+本字高度
                        float characterY = y + k * textHeight + k * SignGraphHelper.labelOffset + textHeight;
                        // 将文字水平居中。(格子宽度-文字宽度)/2，第i个格子为SignGraphHelper.leftMargin+SignGraphHelper.unit
                        float characterWidth = textPaint.measureText(character);
                        // Cell i starts at (leftMargin+unit)*i, and half the leftover width
                        // centres the glyph in a column leftMargin wide.
                        canvas.drawText(character, (SignGraphHelper.leftMargin + SignGraphHelper.unit) * i + (SignGraphHelper.leftMargin - characterWidth) / 2, characterY, textPaint);
                    }
                } else {
                    // 显示文字的宽度
                    float stringWidth = textPaint.measureText(r);
                    // 将文字水平居中。(格子宽度-文字宽度)/2，第i个格子为SignGraphHelper.leftMargin+SignGraphHelper.unit
                    float x = (SignGraphHelper.leftMargin - stringWidth) / 2 + (SignGraphHelper.leftMargin + SignGraphHelper.unit) * i;
                    // 将文字在第j行内垂直居中，每行高度为: 2*SignGraphHelper.spacing+SignGraphHelper.unit
                    float heightInLine = 2 * SignGraphHelper.spacing + SignGraphHelper.unit;
                    // Example: heightInLine 40, textHeight 10 and j=1 give 80-15=65. So the
                    // value's baseline falls in the middle of the second two-row band.
                    float y = heightInLine * (j + 1) - (heightInLine - textHeight) / 2;
                    // The colour is reset for every value because the name branch left textPaint
                    // in the vital's colour.
                    textPaint.setColor(secondaryTextColor);
                    canvas.drawText(r, x, y, textPaint);
                }
            }
        }

        // 绘制顶部的时间标签
        textPaint.setColor(secondaryTextColor);
        // 将文字在第一行内垂直居中，水平方向在每列内居中，第i列宽为SignGraphHelper.columnWidth+SignGraphHelper.unit
        float heightInLine = SignGraphHelper.spacing + SignGraphHelper.unit;
        // height is reused as the shared baseline of the time labels, centred in the first row.
        // Its value from the grid drawing is no longer needed.
        height = heightInLine - (SignGraphHelper.spacing - textHeight) / 2f;
        startX = SignGraphHelper.unit * 3 + SignGraphHelper.leftMargin * 3;
        // Label i is centred in column i, which starts at startX+(columnWidth+unit)*i. There is
        // one label per timeLabels entry, whatever the grid's column count.
        for (int i = 0; i < SignGraphHelper.timeLabels.length; i++) {
            // 显示文字的宽度
            String timeLabel = SignGraphHelper.timeLabels[i];
            float stringWidth = textPaint.measureText(timeLabel);
            // 横坐标计算
            float x = SignGraphHelper.unit * i + startX + SignGraphHelper.columnWidth * i + (SignGraphHelper.columnWidth - stringWidth) / 2;
            // 纵坐标计算
            float y = height;
            // 绘制
            canvas.drawText(timeLabel, x, y, textPaint);
        }

        // 绘制曲线
        drawSeries(canvas, breathPoints, R.color.patientinfo_color_breath);
        drawSeries(canvas, pulsePoints, R.color.patientinfo_color_pulse);
        drawSeries(canvas, temperaturePoints, R.color.patientinfo_color_temperature);
    }

    /**
     * Shared paints and the path are recoloured and reset for each call. Without path.reset(), one
     * series would be joined to the previous one. An empty list draws nothing.
     */
    private void drawSeries(Canvas canvas, List<GraphPoint> points, int colorId) {
        int color = getResources().getColor(colorId);
        circlePaint.setColor(color);
        linePaint.setColor(color);
        valuePaint.setColor(color);
        path.reset();

        // 绘制数据点和折线
        for (GraphPoint point : points) {
            // Each point is an outlined circle of radius thickLine, because circlePaint uses
            // STROKE style.
            canvas.drawCircle(point.x, point.y, SignGraphHelper.thickLine, circlePaint);
            if (!TextUtils.isEmpty(point.label)) {
                float width = valuePaint.measureText(point.label);
                float x = point.x - width / 2;
                // The label is centred horizontally on the point, and its baseline sits
                // thickLine+tickHeight above the point's centre.
                float y = point.y - SignGraphHelper.thickLine - SignGraphHelper.tickHeight;
                canvas.drawText(point.label, x, y, valuePaint);
            }

            // The first point starts the polyline and each later one extends it, so points are
            // joined in list order.
            if (path.isEmpty()) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * Copies the given lists into the view's own lists, so later changes to the caller's lists
     * don't affect the chart. No redraw is requested here; the new points appear on the next
     * onDraw.
     */
    final void setData(List<GraphPoint> breathPoints, List<GraphPoint> pulsePoints, List<GraphPoint> temperaturePoints) {
        this.breathPoints.clear();
        this.breathPoints.addAll(breathPoints);

        this.pulsePoints.clear();
        this.pulsePoints.addAll(pulsePoints);

        this.temperaturePoints.clear();
        this.temperaturePoints.addAll(temperaturePoints);
    }

    /**
     * x and y are canvas pixels. The label is made from the value with the same whole-number rule
     * as the tick labels; for example, 72.0 gives "72" and 36.6 gives "36.6".
     */
    static final class GraphPoint {
        float x;
        float y;
        String label;

        GraphPoint(float x, float y, double value) {
            this.x = x;
            this.y = y;
            if ((value * 10 % 10) == 0) {
                this.label = String.valueOf((int) value);
            } else {
                this.label = String.valueOf(value);
            }
        }
    }
}
