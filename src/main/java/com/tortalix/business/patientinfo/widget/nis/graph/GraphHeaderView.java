/*
 * Custom view that paints the fixed left part of the vital signs chart. Four row titles run across
 * the top, followed by three scale columns for breath, pulse and temperature. Each column starts
 * with its name written vertically in the series color, then lists seven values from
 * GraphLayoutConfig.evenlySpaced with the highest at the top. It uses the same graphHeight,
 * cellHeight and gap as GraphContentView, so its rows match that grid.
 */
package com.tortalix.business.patientinfo.widget.nis.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.tortalix.business.patientinfo.R;
import com.tortalix.common.utils.ResourceUtil;

public class GraphHeaderView extends View {
    private static final String[] headerTitles = {"日期", "住院天数", "术后天数", "时间"};
    /**
     * Column names, in the same order as the vitalValues rows and the series colors picked in
     * onDraw.
     */
    private static final String[] vitalNames = {"呼吸", "脉搏", "体温"};

    private int backgroundColor;
    private int textColor;
    private int textHeight;

    private TextPaint textPaint = new TextPaint();
    private Paint dividerPaint = new Paint();

    public GraphHeaderView(Context context) {
        super(context);
        init(context);
    }

    public GraphHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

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
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Three columns plus three gap widths. The height equals the content view's, so both grids
        // share rows.
        setMeasuredDimension(GraphLayoutConfig.columnWidth * 3 + GraphLayoutConfig.gap * 3, GraphLayoutConfig.graphHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        // draw grid line
        // draw horizontal divider lines
        int width = getWidth();
        // Lines at the bottom of the four title rows, each spanning the full width.
        for (int i = 0; i < 4; i ++) {
            float left = 0;
            float right = width;
            float top = GraphLayoutConfig.cellHeight * (i + 1) + GraphLayoutConfig.gap * i;
            float bottom = top;
            canvas.drawLine(left, top, right, bottom, dividerPaint);
        }

        // draw vertical divider lines
        float top = (GraphLayoutConfig.cellHeight + GraphLayoutConfig.gap) * 4; // 表头高度是4个 cellHeight+gap
        int height = getHeight();
        // Three column dividers at columnWidth*(i+1)+gap*i. They start below the title rows so the
        // titles can span the whole width.
        for (int i = 0; i < 3; i ++) {
            float left = GraphLayoutConfig.columnWidth * (i + 1) + GraphLayoutConfig.gap * i;
            float bottom = height;
            float thisTop = top;
            if (i == 2) {
                // 最后一条垂直线要划到顶部
                thisTop = 0;
            }
            canvas.drawLine(left, thisTop, left, bottom, dividerPaint);
        }

        // draw header title
        textPaint.setColor(textColor);
        for (int i = 0; i < headerTitles.length; i ++) {
            String title = headerTitles[i];
            float textWidth = textPaint.measureText(title);
            // Titles are centered across the whole view width rather than a single column, and
            // vertically centered in row i the same way as the content view's header labels.
            float left = (getWidth() - textWidth) / 2;
            float baseline = GraphLayoutConfig.cellHeight * (i + 1) + GraphLayoutConfig.gap * i - (GraphLayoutConfig.cellHeight - textHeight) / 2;
            canvas.drawText(title, left, baseline, textPaint);
        }

        // draw table header
        for (int i = 0; i < vitalNames.length; i ++) {
            String vitalName = vitalNames[i];
            // Seven ascending midpoints of the vital's range; temperature 34 to 44 becomes 35, 37
            // up to 47.
            float[] values = GraphLayoutConfig.evenlySpaced(GraphLayoutConfig.vitalValues[i][0], GraphLayoutConfig.vitalValues[i][1]);
            String[] labels = new String[8];
            labels[0] = vitalName;
            // Rows 1 to 7 take the values in reverse, so the largest value sits in the top value
            // row.
            for (int j = 1; j < 8; j++) {
                // 转成字符串保存到 labels
                float breath = values[7 - j];
                // A value with no tenths digit prints as an integer, so 35.0 becomes 35; any other
                // value keeps its float text.
                if (breath * 10 % 10 == 0) {
                    labels[j] = String.valueOf((int) breath);
                } else {
                    labels[j] = String.valueOf(breath);
                }
            }
            // ┌----------┐
            // │ 呼吸 |脉搏 │
            // ├----------┤
            // | 160 | 34 |
            // ├----------┤
            // ……
            // 每一行的高度是 cellHeight * 2 + gap
            float baseline = (GraphLayoutConfig.cellHeight + GraphLayoutConfig.gap) * 4;
            // Here baseline is the top of the scale area. Row r occupies the band that starts r
            // row heights below it, and row 0 holds the vital name.
            for (int row = 0; row < 8; row ++) {
                String number = labels[row];
                // Row 0 runs first, so the series color set here applies only to the name; the
                // value rows switch back to textColor.
                if (row == 0) {
                    if (i == 0) {// 呼吸
                        textPaint.setColor(getResources().getColor(R.color.patientinfo_color_breath));
                    } else if (i == 1) {// 脉搏
                        textPaint.setColor(getResources().getColor(R.color.patientinfo_color_pulse));
                    } else if (i == 2) {// 体温
                        textPaint.setColor(getResources().getColor(R.color.patientinfo_color_temperature));
                    }
                    // 表头汉字竖着写

                    char[] chars = number.toCharArray();
                    // Total height of the stacked characters: n letters of textHeight with n-1
                    // charSpacing gaps between them. vBaseline then centers that stack in the row
                    // 0 band.
                    float length = chars.length * textHeight + (chars.length - 1) * GraphLayoutConfig.charSpacing;
                    float vBaseline = baseline + (GraphLayoutConfig.gap + GraphLayoutConfig.cellHeight * 2 - length) / 2;
                    for (int j = 0; j < chars.length; j++) {
                        String s = String.valueOf(chars[j]);
                        // Each character's baseline drops one textHeight plus one charSpacing
                        // below the previous one; with textHeight 10 and charSpacing 2, the second
                        // character sits 22 below vBaseline.
                        float verticalBaseline = vBaseline + textHeight * (j + 1) + GraphLayoutConfig.charSpacing * j;
                        float textWidth = textPaint.measureText(s);
                        // Centers the character in column i, whose left edge lies i column widths
                        // plus i gaps from the view's left.
                        float left = (GraphLayoutConfig.columnWidth + GraphLayoutConfig.gap) * i + (GraphLayoutConfig.columnWidth - textWidth) / 2;
                        canvas.drawText(s, left, verticalBaseline, textPaint);
                    }
                } else {
                    textPaint.setColor(textColor);
                    // 数值正常横向写
                    float textWidth = textPaint.measureText(number);
                    float left = (GraphLayoutConfig.columnWidth + GraphLayoutConfig.gap) * i + (GraphLayoutConfig.columnWidth - textWidth) / 2;
                    // The baseline is the band's bottom edge raised by half its free height. With
                    // cellHeight 20, gap 1 and textHeight 10, the band is 41 high, the top is 84,
                    // and row 1's baseline is 84+82-15.5 = 150.5.
                    float verticalBaseline = baseline + (GraphLayoutConfig.cellHeight * 2 + GraphLayoutConfig.gap) * (row + 1)
                            - (GraphLayoutConfig.cellHeight * 2 + GraphLayoutConfig.gap - textHeight) / 2;
                    canvas.drawText(number, left, verticalBaseline, textPaint);
                }
            }
        }
    }
}
