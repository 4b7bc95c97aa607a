/*
 * Draws the fixed left-hand header of the vital-signs table as 17 rows, with each row's bottom
 * edge computed by the same formula SignItemView uses, so labels line up with the value columns
 * beside it. Rows with a non-empty subtitle are grouped. Their title is centred in the right two
 * label widths, and the first labelWidth strip holds a two-character group name drawn one
 * character above the other at fixed positions. All sizes are read from SignLayoutUtil's static
 * fields, so computeLayout must run before this view is measured or drawn, or those fields still
 * hold -1.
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

/**
 * 展示表头
 */
public class SignHeaderView extends View {

    /**
     * One header row: title is the text drawn in the row, and a non-empty subtitle marks the row
     * as grouped, so onDraw shifts its text and dividers to the right of the group-name strip.
     */
    static final class HeaderColumn {

        String title;
        String subtitle;

        /**
         * Ungrouped row: subtitle stays null, which TextUtils.isEmpty treats as empty, so the
         * title is centred across the whole header width.
         */
        HeaderColumn (String normal) {
            this.title = normal;
        }

        /**
         * The first argument is stored as subtitle (the group) and the second as title, the text
         * actually drawn in the row.
         */
        HeaderColumn (String subtitle, String title) {
            this.subtitle = subtitle;
            this.title = title;
        }
    }

    // 表头
    private static final List<HeaderColumn> headers = new ArrayList<>();

    static {
        // 日期
        headers.add(new HeaderColumn("日期"));
        // 住院天数
        headers.add(new HeaderColumn("住院天数"));
        // 术后天数
        headers.add(new HeaderColumn("术后天数"));
        // 大便次数
        headers.add(new HeaderColumn("大便次数"));

        // 出量
        // 尿量
        headers.add(new HeaderColumn("出量", "尿量"));
        // 痰量
        headers.add(new HeaderColumn("出量", "痰量"));
        // 引流量
        headers.add(new HeaderColumn("出量", "引流量"));
        // 呕吐量
        headers.add(new HeaderColumn("出量", "呕吐量"));
        // 总量
        headers.add(new HeaderColumn("出量", "总量"));

        // 入量
        headers.add(new HeaderColumn("入量"));

        // 血压
        headers.add(new HeaderColumn("血压"));

        // 血糖
        // 早餐前
        headers.add(new HeaderColumn("血糖", "早餐前"));
        // 早餐后
        headers.add(new HeaderColumn("血糖", "早餐后"));
        // 午餐前
        headers.add(new HeaderColumn("血糖", "午餐前"));
        // 午餐后
        headers.add(new HeaderColumn("血糖", "午餐后"));
        // 晚餐前
        headers.add(new HeaderColumn("血糖", "晚餐前"));
        // 晚餐后
        headers.add(new HeaderColumn("血糖", "晚餐后"));
    }

    // 背景颜色
    private int backgroundColor;

    // 文字画笔
    private TextPaint textPaint = new TextPaint();
    // 文字的高度
    private int textHeight;

    // 分割线画笔
    private Paint dividerPaint = new Paint();

    public SignHeaderView(Context context) {
        super(context);

        // Every constructor must set up the paints, because onDraw reads the colours and
        // textHeight without checking them.
        initPaints(context);
    }

    public SignHeaderView (Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    public SignHeaderView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    /**
     * Loads colours and text size through ResourceUtil, then measures the glyph "A" to get
     * textHeight, which onDraw uses to centre baselines vertically. The divider stroke is gap
     * pixels wide, so each line fills the gap between two cells.
     */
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

        // The measure specs are ignored and the size is fixed at three label widths plus two gaps
        // by viewHeight, e.g. labelWidth 56 and gap 1 give a width of 170.
        setMeasuredDimension(SignLayoutUtil.labelWidth * 3 + SignLayoutUtil.gap * 2, SignLayoutUtil.viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景色
        canvas.drawColor(backgroundColor);

        // rightX is where the text part of a grouped row begins, just past the group-name strip
        // and one gap; finishX is where dividers end.
        final float rightX = SignLayoutUtil.labelWidth + SignLayoutUtil.gap;

        final float finishX = SignLayoutUtil.labelWidth * 3 + SignLayoutUtil.gap;

        // 绘制横线
        for (int i = 0; i < headers.size(); i++) {
            float startX = 0;

            // Bottom edge of row i is i + 1 cell heights plus i gaps, e.g. cellHeight 40 and gap 1
            // give 40 for row 0 and 81 for row 1.
            float dividerY =  SignLayoutUtil.gap * i + SignLayoutUtil.cellHeight * (i + 1);

            // When this row and the next are both grouped, the divider starts at rightX so the
            // group-name strip stays one merged cell. The size check comes before get(i + 1), so
            // the last row never reads past the list and gets a full-width line, as does 总量, whose
            // next row is ungrouped.
            if (!TextUtils.isEmpty(headers.get(i).subtitle)
                    && i != headers.size() - 1
                    && !TextUtils.isEmpty(headers.get(i + 1).subtitle)
                    ) {
                startX = rightX;
            }
            canvas.drawLine(startX, dividerY, finishX, dividerY, dividerPaint);
        }

        // 出量
        // 尿量
        // 痰量
        // 引流量
        // 呕吐量
        // 总量
        float x1 = SignLayoutUtil.labelWidth;
        // Top of row 4 down to the bottom of row 8: the line separating the five 出量 rows from
        // their group-name strip.
        float startY1 = SignLayoutUtil.gap * 3 + SignLayoutUtil.cellHeight * 4;
        float endY1 = SignLayoutUtil.gap * 8 + SignLayoutUtil.cellHeight * 9;
        canvas.drawLine(x1, startY1, x1, endY1, dividerPaint);

        // 血糖
        float startY2 = SignLayoutUtil.gap * 10 + SignLayoutUtil.cellHeight * 11;
        float endY2 = SignLayoutUtil.viewHeight;
        // Starts at the top of row 11 and runs to the bottom of the table, covering the six 血糖
        // rows.
        canvas.drawLine(x1, startY2, x1, endY2, dividerPaint);

        float x3 = SignLayoutUtil.labelWidth * 3 + SignLayoutUtil.gap;
        // Right-hand border of the header, at the same x as finishX.
        canvas.drawLine(x3, 0, x3, endY2, dividerPaint);

        // 绘制标题
        for (int i = 0; i < headers.size(); i++) {
            // 基准线 = 行高 * 行号 + 行间隔 * 行号 - （单元格高度 - 文字高度）/ 2
            float y = SignLayoutUtil.cellHeight * (i + 1) + SignLayoutUtil.gap * i;
            // The baseline sits half the spare space above the row's bottom, e.g. cellHeight 40
            // and textHeight 12 put row 0's baseline at 26.
            y = y - (SignLayoutUtil.cellHeight - textHeight) / 2;

            String text = headers.get(i).title;
            float textWidth = textPaint.measureText(text);

            float x;
            // With labelWidth 56, gap 1 and a title 30 px wide, an ungrouped row starts at 69.5
            // and a grouped row at 57 + (113 - 30) / 2 = 98.5.
            if (TextUtils.isEmpty(headers.get(i).subtitle)) {
                // 主列的的起始绘制点 x = （标题栏宽度 * 3 + 间隔 - 文字宽度） / 2
                x = (SignLayoutUtil.labelWidth * 3 + SignLayoutUtil.gap - textWidth) / 2;
            } else {
                // 副列的的起始绘制点 x = 标题栏宽度 + 间隔 + （2 * 标题栏宽度 + 间隔 - 文字宽度） / 2
                x = SignLayoutUtil.labelWidth + SignLayoutUtil.gap
                        + (SignLayoutUtil.labelWidth * 2 + SignLayoutUtil.gap - textWidth) / 2;
            }

            // 绘制文字
            canvas.drawText(text, x, y, textPaint);
        }

        // Height of the stacked two-character block is two text heights plus 24 px, the same 24 px
        // that later separates the two characters' baselines.
        float height = 12 * 2 + textHeight * 2;
        // The bottom of row 8 minus half the spare height of the five-row group, which centres
        // "出量" vertically.
        float baselineY = SignLayoutUtil.cellHeight * 9 + SignLayoutUtil.gap * 8
                - (SignLayoutUtil.cellHeight * 5 + SignLayoutUtil.gap * 4 - height) / 2;
        // 量
        drawVerticalLabel(canvas, baselineY, "量");
        // 出
        baselineY = baselineY - (textHeight + 24);
        // Each upper character's baseline sits one text height plus 24 px above the lower one, so
        // the pair reads top to bottom.
        drawVerticalLabel(canvas, baselineY, "出");
        // 糖
        baselineY = SignLayoutUtil.viewHeight - (SignLayoutUtil.cellHeight * 6 + SignLayoutUtil.gap * 5 - height) / 2;
        // The 血糖 group is the last six rows, so its block is centred in the span that ends at
        // viewHeight instead of at a divider.
        drawVerticalLabel(canvas, baselineY, "糖");
        // 血
        baselineY = baselineY - (textHeight + 24);
        drawVerticalLabel(canvas, baselineY, "血");
    }

    /**
     * Centres one character horizontally in the group-name strip from x = 0 to labelWidth, using y
     * as its baseline.
     */
    private void drawVerticalLabel(Canvas canvas, float y, String text) {
        float textWidth = textPaint.measureText(text);

        canvas.drawText(text, (SignLayoutUtil.labelWidth - textWidth) / 2, y, textPaint);
    }
}
