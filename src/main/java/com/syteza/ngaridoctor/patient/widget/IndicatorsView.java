/*
 * Draws a line chart of one patient indicator over the last 7, 30 or 90 days, with coloured
 * segments along the bottom line for planned treatment spans and a vertical marker on a chosen
 * day. setData stores the readings, builds the day list ending today, keeps the part of each
 * treatment's date range that falls inside it, and computes the top value, the per-day x step perX
 * and the per-unit y step perY. onDraw then uses those values to draw the grid, labels, polyline,
 * treatment segments and marker. Touch moves update pressX and pressY and trigger a redraw. Each
 * marker draw posts a DateEvent for its day on the default EventBus. setData reads viewWidth and
 * viewHeight, so it must run after the view has been measured.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.PatientIndicator;
import eh.entity.mpi.Plantreatment;
import eh.entity.mpi.PlantreatmentViewData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IndicatorsView extends View {
    protected Paint defAllIncomePaint;
    protected Paint longPressTxtPaint;
    public ArrayList<Plantreatment> plantreatmentList;

    /**
     * Ceiling of the largest reading, shown as the top label; for readings 5.2 and 7.1 it is 8.
     */
    private int maxValue;
    /**
     * Half of maxValue, kept as a float, so a top value of 7 gives a middle label of 3.5.
     */
    private float halfMaxValue;
    private float halfHeight;
    /*视图的宽度。*/
    protected int viewWidth;
    /*视图的高度。*/
    protected int viewHeight;
    /**
     * Stays null until setData receives a non-empty list, and onDraw draws nothing while it is
     * null. Each reading's takeTime is cut to its first 10 characters and compared with the
     * yyyy-MM-dd strings in dateList.
     */
    List<PatientIndicator> indicatorList;
    /*Y坐标上X方向上每格的宽度。*/
    protected float perX;
    /*X坐标上Y方向上每格的高度。*/
    protected float perY;
    /*绘制正在加载时的图像描述画笔。*/
    protected Paint loadingPaint;
    /*绘制XY轴及辅助说明心中的画笔。 */
    protected Paint xyPaint;
    /* 绘制网格的画笔 */
    protected Paint gridPaint;
    /* 绘制折线的画笔。 */
    protected Paint brokenPaint;
    /* 长压提示的画笔。 */
    protected Paint longPressPaint;
    /*获取按下时候的时间。*/
    protected long pressTime;
    /*获取按下时候的X座标。*/
    protected float pressX;
    /*获取按下时候的Y座标。*/
    protected float pressY;
    protected long loadingDuration = 100L;
    protected long pollInterval = 5L;
    //可绘制区域进行一次偏移
    private int offset = 0;
    /*图形到顶部的边距。*/
    protected float basePaddingTop = 0;
    /*图形到底部的边距。*/
    protected float basePaddingBottom = 0;
    /*图形到左边的边距。*/
    protected float basePaddingLeft = 50;
    /*图形到右边的便宜。*/
    protected float basePaddingRight = 50;
    /*用于绘制xy轴的文字大小。*/
    protected float xyTextSize = 26;
    /*小文字的字体大小。*/
    protected float smallTextSize = 16;
    /*上下的偏移量。*/
    protected float labelOffset = 20;
    /*标注线宽度*/
    protected float gridStrokeWidth = 1;
    /*折线线宽度*/
    protected float brokenStrokeWidth = 4;
    /*长按提示的线宽*/
    protected float longPressStrokeWidth = 3;
    /**
     * Set true on every move and false one second after the finger lifts.
     */
    protected boolean pressing = false;//是否长按屏幕的工具栏
    /*当没有数据的提示字体大小*/
    protected float defAllIncomeTextSize = 20;
    /*进行长按的时候显示的文本大小。*/
    protected float longPressTextSize = 20;
    /*天数*/
    private int dayCount = 7;
    //计划用药的数据
    List<List<PlantreatmentViewData>> plantreatmentViewLists = new ArrayList<>();
    /**
     * Reset to true by each setData. While it is true, drawBrokenLine copies a lone reading's
     * point into pressX/pressY, and the next drawPressIndicator draws the default marker and then
     * clears it.
     */
    private boolean firstDraw = true;

    /**
     * dayCount strings in yyyy-MM-dd form, oldest first and ending today; index i is drawn at x =
     * basePaddingLeft + 10 + perX * i.
     */
    public List<String> dateList = new ArrayList<>();

    /**
     * The other two constructors chain here, so every instance creates its paints exactly once.
     */
    public IndicatorsView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public IndicatorsView(final Context context) {
        this(context, null);
    }

    public IndicatorsView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content in a dimension measures as AT_MOST and gets a fixed default of 650 px wide
        // or 400 px high; EXACTLY and UNSPECIFIED use the spec size.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(650, 400);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(650, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(widthSize, 400);
        } else {
            this.setMeasuredDimension(widthSize, heightSize);
        }
        // viewWidth and viewHeight follow the measured size in every branch, and those are the
        // values the grid, labels and setData use.
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        //没有数据直接跳过
        if (indicatorList == null) {
            return;
        }
        drawGrid(canvas);
        drawLabels(canvas);
        // A single reading with no takeTime still gets a grid and labels, but the later steps
        // would call substring on its null takeTime.
        if (indicatorList.size() == 1 && indicatorList.get(0).takeTime == null) {
            return;
        }
        drawBrokenLine(canvas);
        drawTreatments(canvas);
        drawPressIndicator(canvas);
    }



    /**
     * 绘制栈家用药
     *
     * @param canvas
     */
    private void drawTreatments(Canvas canvas) {

        // Treatment segments lie on the bottom grid line; start and end share one y, so each
        // segment is horizontal.
        float startLineY = viewHeight - basePaddingBottom;
        float endLineY = viewHeight - basePaddingBottom;
        for (int m = 0; m < plantreatmentViewLists.size(); m++) {
            List<PlantreatmentViewData> alist = plantreatmentViewLists.get(m);
            // The colour string is stored without a leading '#', and createColorPaint adds it.
            Paint treatmentPaint = createColorPaint(alist.get(0).color);
            float startLineX = 0;
            // The x of the list's first entry is found by matching it against the window's days;
            // if nothing matches, x stays 0.
            for (int i = 0; i < dayCount; i++) {
                if (alist.get(0).date.equals(dateList.get(i))) {
                    startLineX = basePaddingLeft + 10 + perX * i;
                    canvas.drawPoint(startLineX, startLineY, treatmentPaint);
                }
            }
            float endLineX = 0;
            for (int j = 0; j < dayCount; j++) {
                if (alist.get(alist.size() - 1).date.equals(dateList.get(j))) {
                    endLineX = basePaddingLeft + 10 + perX * j;
                    canvas.drawPoint(endLineX, startLineY, treatmentPaint);
                }
            }
            // A one-day span is drawn only as the point above, which the 4 px stroke makes
            // visible.
            if (alist.size() > 1) {
                canvas.drawLine(startLineX, startLineY, endLineX, endLineY, treatmentPaint);
            }

        }
    }


    /**
     * @param event
     * @return
     * @description 记录点击时和移动时的位置信息。
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning true below keeps this view receiving the rest of the gesture. DOWN records the
        // time, MOVE moves the marker position and redraws, and UP clears the pressing flag after
        // a delay.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = event.getDownTime();
                break;
            case MotionEvent.ACTION_UP:
                disablePressingDelayed();
                break;
            case MotionEvent.ACTION_MOVE:
                pressX = event.getX();
                pressY = event.getY();
                enablePressing();
                break;
        }
        return true;
    }

    //对画笔进行统一初始化
    private void initPaints() {
        initGridPaint();
        initXyPaint();
        initBrokenPaint();
        initLongPressPaint();
        initTextPaints();
    }

    //对baseGrid进行一次初始化，只执行一次。
    private void initGridPaint() {
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(PatientResources.Color2.textColorHint));
        gridPaint.setStrokeWidth(this.gridStrokeWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Puts the whole view on a software layer, not just this paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    //对XY轴说明画笔进行一次初始化，只执行一次。
    private void initXyPaint() {
        xyPaint = new Paint();
        xyPaint.setColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
        xyPaint.setTextSize(this.xyTextSize);
        xyPaint.setAntiAlias(true);
    }

    //对折线画笔进行一次初始化，只执行一次。
    private void initBrokenPaint() {
        brokenPaint = new Paint();
        brokenPaint.setColor(getResources().getColor(PatientResources.Color2.ngr_patient_ff702a));
        brokenPaint.setStyle(Paint.Style.STROKE);
        brokenPaint.setAntiAlias(true);
        brokenPaint.setDither(true);
        brokenPaint.setStrokeWidth(this.brokenStrokeWidth);
        // Rounds each bend of the polyline with a 25 px radius, so the line is smoothed at every
        // reading.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(25);
        brokenPaint.setPathEffect(cornerPathEffect);
    }

    /**
     * 生成栈家用药表示曲线，返回画笔*/
    private Paint createColorPaint(String colorString) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor("#" + colorString));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(this.brokenStrokeWidth);
        return paint;
    }

    //对长按提示画笔进行一次初始化，只执行一次。
    private void initLongPressPaint() {
        longPressPaint = new Paint();
        longPressPaint.setColor(getResources().getColor(PatientResources.Color2.ngr_patient_7a7ceb));
        longPressPaint.setStyle(Paint.Style.FILL);
        longPressPaint.setAntiAlias(true);
        // The marker line is half the configured width, 3 / 2 = 1.5 px.
        longPressPaint.setStrokeWidth(this.longPressStrokeWidth / 2);
        longPressPaint.setTextSize(this.longPressTextSize);
    }

    //初始化文字画笔。
    private void initTextPaints() {
        defAllIncomePaint = new Paint();
        defAllIncomePaint.setColor(this.getResources().getColor(PatientResources.Color2.textColorHint));
        defAllIncomePaint.setTextSize(this.longPressTextSize);
        defAllIncomePaint.setAntiAlias(true);
        longPressTxtPaint = new Paint();
        longPressTxtPaint.setColor(this.getResources().getColor(PatientResources.Color2.textColorHint));
        longPressTxtPaint.setTextSize(this.longPressTextSize);
        longPressTxtPaint.setAntiAlias(true);
    }

    private void drawGrid(final Canvas canvas) {
        final float xMargin = 0;


        // halfHeight places the middle grid line; with the default zero top and bottom padding it
        // is half the view height.
        halfHeight = (viewHeight - basePaddingBottom - basePaddingTop) / 2;
        // 顶部表格线
        canvas.drawLine(basePaddingLeft + xMargin, basePaddingTop, viewWidth
                - basePaddingRight, basePaddingTop, gridPaint);
        // 中间表格线
        canvas.drawLine(basePaddingLeft + xMargin, basePaddingTop
                + halfHeight, viewWidth - basePaddingRight, basePaddingTop + halfHeight, gridPaint);
        // 底部表格线
        canvas.drawLine(basePaddingLeft + xMargin, viewHeight
                - basePaddingBottom, viewWidth - basePaddingRight, viewHeight
                - basePaddingBottom, gridPaint);
    }

    /**
     * 绘制折线。
     */
    private void drawBrokenLine(final Canvas canvas) {

        // setData never stores an empty list, so index 0 exists; this returns only for a lone
        // reading that has no time.
        if (indicatorList.size() <= 1 && StringUtils.isEmpty(indicatorList.get(0).takeTime)) {
            return;
        }
        float lineY = 0;
        float lineX = 0;
        PatientIndicator firstindecator = indicatorList.get(0);
        Path path = new Path();
        // Readings are plotted upward from the bottom line. With viewHeight 400, zero padding and
        // maxValue 10, perY is 40, so a value of 6 lands at y = 400 − 240 = 160.
        lineY = viewHeight - basePaddingBottom - perY * getIndicatorValue(firstindecator);
        //查找散点的背后日期的位置
        for (int i = 0; i < indicatorList.size(); i++) {
            PatientIndicator patientIndicator = indicatorList.get(i);
            for (int j = 0; j < dayCount; j++) {
                // The date match needs takeTime to have at least 10 characters; otherwise
                // substring throws.
                String takeTime = patientIndicator.takeTime.substring(0, 10);
                if (takeTime.equals(dateList.get(j))) {
                    lineX = basePaddingLeft + 10 + perX * j;
                    LogUtils.w("drawBrokenPaint" + lineX + " " + "j=" + j);
                    break;
                } else {
                    // lineX is reset to 0 whenever a day does not match, so a reading outside the
                    // window ends the loop with x 0 and is skipped at the lineTo step below.
                    lineX = 0;
                }
            }

            if (i == 0) {
                if (indicatorList.size() <= 1) {
                    if (StringUtils.isEmpty(indicatorList.get(0).takeTime)) {
                        return;
                    } else {
                        // For a lone reading, the first draw seeds the marker position with that
                        // point, and drawPressIndicator then uses that position.
                        if (firstDraw) {
                            pressX = lineX;
                            pressY = lineY;
                        }
                        canvas.drawPoint(lineX, lineY, brokenPaint);
                        return;
                    }
                } else {
                    // The path starts at the first reading, whose y was computed before the loop;
                    // later points are joined only if their day was found.
                    path.moveTo(lineX, lineY);
                }
            } else {
                lineY = viewHeight - basePaddingBottom - perY * getIndicatorValue(patientIndicator);
                if (lineX != 0) {
                    path.lineTo(lineX, lineY);
                }
            }
        }
        canvas.drawPath(path, brokenPaint);
    }
    /**
     * 画x，y轴的标识
     *
     * @param canvas
     */
    private void drawLabels(final Canvas canvas) {
        drawYLabels(canvas);
        drawXLabels(canvas);
    }

    /**
     * touch事件
     *
     * @param canvas
     */
    //在按下位置最近的日期处画竖线，发送该日期事件，并标出当天的数值点。
    private void drawPressIndicator(final Canvas canvas) {

        // The same guard as drawBrokenLine: only a lone reading without a time stops here.
        if (indicatorList.size() <= 1 && StringUtils.isEmpty(indicatorList.get(0).takeTime)) {
            return;
        }
        //绘制第一次touch的点位
        if (firstDraw) {
            firstDraw = false;
            // Lone reading: the marker goes at the x that drawBrokenLine stored. It posts the
            // oldest day first and then, if found, the reading's own day, so listeners receive the
            // reading's day last.
            if (indicatorList.size() <= 1) {
                canvas.drawLine(pressX, basePaddingTop, pressX, viewHeight
                        - basePaddingBottom, longPressPaint);
                //获取第一个点对于的日期
                EventBus.getDefault().post(new DateEvent(dateList.get(0)));
                //查询此时的值
                PatientIndicator indecatorOffset = indicatorList.get(0);
                //找到最早的一天
                String takeTime = indecatorOffset.takeTime;
                for (int i = 0; i < dateList.size(); i++) {
                    if (takeTime.substring(0, 10).equals(dateList.get(i))) {
                        EventBus.getDefault().post(new DateEvent(dateList.get(i)));
                        break;
                    }
                }
                drawPressPoint(canvas, pressX, indicatorList.get(0).takeTime.substring(0, 10));
            } else {
                // With several readings, the first marker sits at viewWidth − 10 −
                // basePaddingRight. This equals the last day's x, because basePaddingLeft + 10 +
                // perX * (dayCount − 1) expands to viewWidth − basePaddingRight − 10.
                canvas.drawLine(viewWidth - 10 - basePaddingRight, basePaddingTop, viewWidth - 10 - basePaddingRight, viewHeight
                        - basePaddingBottom, longPressPaint);
                //最后一个
                EventBus.getDefault().post(new DateEvent(dateList.get(dateList.size() - 1)));
                drawPressPoint(canvas, viewWidth - 10 - basePaddingRight, dateList.get(dateList.size() - 1));
            }
        } else {
            //绘制长按的点位
            float pressX = this.pressX;
            PatientIndicator patientIndicator = indicatorList.get(0);
            // Finds the day column nearest the finger. With basePaddingLeft 50 and perX 90, day 1
            // is at 150 and day 2 at 240; a press at 190 is 40 from day 1 and 50 from day 2, so
            // index 1 wins. The strict < means a tie goes to the earlier day.
            float minIntervalX = Integer.MAX_VALUE;
            float canvasPointX = 0;
            //每个i代表一天
            int recordIndex = 0;
            for (int i = 0; i < dayCount; i++) {
                //每次查到一天就更新数据
                float tempMinIntervalX = Math.abs(pressX - (basePaddingLeft + 10 + perX * i));
                if (tempMinIntervalX < minIntervalX) {
                    canvasPointX = basePaddingLeft + 10 + perX * i;
                    LogUtils.w("drawPress" + canvasPointX + " " + "i=" + i);
                    recordIndex = i;
                    minIntervalX = tempMinIntervalX;
                }
            }
            canvas.drawLine(canvasPointX, basePaddingTop, canvasPointX, viewHeight
                    - basePaddingBottom, longPressPaint);
            // Posts the chosen day whether or not a reading exists for it; drawPressPoint then
            // draws a dot only if one does.
            EventBus.getDefault().post(new DateEvent(dateList.get(recordIndex)));
            drawPressPoint(canvas, canvasPointX, dateList.get(recordIndex));
        }
    }

    /**
     * 画x轴的日期
     *
     * @param canvas
     */
    private void drawXLabels(final Canvas canvas) {
        String firstDay = "";
        String secondDay = "";
        String thirdDay = "";
        String fourthDay = "";
        float lineWidth = viewWidth;
        // Four date labels per range, shown as MM-dd; for 30 days they are days 0, 10, 20 and 29.
        // Any other dayCount leaves the labels empty.
        switch (dayCount) {
            case 7:
                firstDay = dateList.get(0).substring(5, 10);
                secondDay = dateList.get(2).substring(5, 10);
                thirdDay = dateList.get(4).substring(5, 10);
                fourthDay = dateList.get(6).substring(5, 10);
                break;
            case 30:
                firstDay = dateList.get(0).substring(5, 10);
                secondDay = dateList.get(10).substring(5, 10);
                thirdDay = dateList.get(20).substring(5, 10);
                fourthDay = dateList.get(29).substring(5, 10);
                break;
            case 90:
                firstDay = dateList.get(0).substring(5, 10);
                secondDay = dateList.get(30).substring(5, 10);
                thirdDay = dateList.get(60).substring(5, 10);
                fourthDay = dateList.get(89).substring(5, 10);
                break;
        }
        // The text baseline sits labelOffset + 25 = 45 px below the bottom grid line.
        float lineHeight = viewHeight - basePaddingBottom + labelOffset + 25;
        canvas.drawText(firstDay, basePaddingLeft, lineHeight, xyPaint);
        // The middle labels sit at thirds of the plotting width, which do not in general coincide
        // with their days' x positions.
        canvas.drawText(secondDay, basePaddingLeft + (lineWidth - basePaddingLeft - basePaddingRight) / 3, lineHeight, xyPaint);
        canvas.drawText(thirdDay, basePaddingLeft + (lineWidth - basePaddingLeft - basePaddingRight) * 2 / 3, lineHeight, xyPaint);
        // The last label is right-aligned to the plot's right edge by subtracting its measured
        // width.
        canvas.drawText(fourthDay, lineWidth - basePaddingRight - xyPaint.measureText(fourthDay), lineHeight, xyPaint);
    }

    /**
     * 画y坐标上的标识
     *
     * @param canvas
     */

    private void drawYLabels(final Canvas canvas) {
        float firstY = 0;
        float perYUnitHeight = xyPaint.measureText("0");
        firstY = perYUnitHeight;
        String tempUnit = "";
        // The unit comes from the first reading only and is added to all three labels.
        if (!StringUtils.isEmpty(indicatorList.get(0).unit)) {
            tempUnit = indicatorList.get(0).unit;
            canvas.drawText("0" + tempUnit, basePaddingLeft - 110, viewHeight
                    - basePaddingBottom, xyPaint);
            // drawText's y is the text baseline, so these labels sit on the top, middle and bottom
            // grid lines.
            canvas.drawText(maxValue + tempUnit, basePaddingLeft - 110, basePaddingTop, xyPaint);
            firstY = (viewHeight
                    - basePaddingBottom - basePaddingTop) / 2;
            canvas.drawText(halfMaxValue + tempUnit, basePaddingLeft - 110, viewHeight - basePaddingBottom - firstY, xyPaint);
        } else {
            canvas.drawText("0", basePaddingLeft - 110, viewHeight
                    - basePaddingBottom, xyPaint);
            canvas.drawText(maxValue + "", basePaddingLeft - 110, basePaddingTop, xyPaint);
            firstY = (viewHeight
                    - basePaddingBottom - basePaddingTop) / 2;
            canvas.drawText(halfMaxValue + "", basePaddingLeft - 110, viewHeight - basePaddingBottom - firstY, xyPaint);
        }
    }

    private void enablePressing() {
        pressing = true;
        invalidate();
    }

    /**
     * postDelayed runs the reset on the UI thread one second after the finger lifts.
     */
    private void disablePressingDelayed() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                pressing = false;
                invalidate();
            }
        };
        this.postDelayed(runnable, 1000);
    }

    /**
     * The treatment list must be non-null because getPlanPainttreatment iterates it. Dates and
     * treatment segments are rebuilt before the empty check, so an empty or null reading list
     * keeps the previous readings and scale.
     */
    @SuppressWarnings("PMD.LawOfDemeter")
    public void setData(final List<PatientIndicator> indicatorList, int dayCount, ArrayList<Plantreatment> plantreatrments) {
        //保存计划用药数据
        this.plantreatmentList = plantreatrments;
        //保存天数
        this.dayCount = dayCount;
        //根据天数获得最近的日期
        dateList = getRecentDates(dayCount);
        //算出对应的点
        getPlanPainttreatment();
        if (indicatorList == null || indicatorList.size() == 0) {
            return;
        }
        firstDraw = true;
        this.indicatorList = indicatorList;
        //获取最大值，用于计算比例
        maxValue = (int) Math.ceil(getIndicatorValue(this.indicatorList.get(0)));
        for (PatientIndicator indicator : this.indicatorList) {
            if (getIndicatorValue(indicator) > maxValue) {
                maxValue = (int) Math.ceil(getIndicatorValue(indicator));
            }
        }
        //等分线的值
        double halfV = maxValue;
        halfMaxValue = (float) (halfV / 2);
        // The inner width, less a 10 px inset on each side, is split into dayCount − 1 gaps. For
        // example, 650 px wide with 50 px side padding gives (650 − 50 − 50 − 20) / 6 ≈ 88.3 px
        // per day for 7 days; any other dayCount leaves perX unchanged.
        switch (dayCount) {
            case 7:
                this.perX = ((float) viewWidth - basePaddingLeft - this.basePaddingRight - 20) / 6.0F;
                break;
            case 30:
                this.perX = ((float) viewWidth - basePaddingLeft - this.basePaddingRight - 20) / 29.0F;
                break;
            case 90:
                this.perX = ((float) viewWidth - basePaddingLeft - this.basePaddingRight - 20) / 89.0F;
                break;
        }
        // When every reading is 0, dividing by 1 avoids division by zero, and all points then sit
        // on the bottom line.
        this.perY = ((float) viewHeight - basePaddingTop - basePaddingBottom) / (maxValue == 0 ? 1 : maxValue);

        invalidate();
    }


    /**
     * 获取计划用药的饿日期和值
     */
    private void getPlanPainttreatment() {
        // Cleared first so repeated setData calls do not stack up old segments.
        plantreatmentViewLists.clear();
        for (int i = 0; i < plantreatmentList.size(); i++) {
            Plantreatment planTreatment = plantreatmentList.get(i);
            String treatmentStartDateString = planTreatment.startDateStr;
            String treatmentEndDateString = planTreatment.endDateStr;
            List<String> betweenData = getDatesBetween(treatmentStartDateString, treatmentEndDateString);
            // Keeps only the days of the treatment that fall inside the window; treatments
            // entirely outside it produce an empty result and are not added.
            List<String> resultList = CollectionUtils.intersection(betweenData, dateList);
            List<PlantreatmentViewData> plantreatmentViewDataList = new ArrayList<>();
            for (int j = 0; j < resultList.size(); j++) {
                plantreatmentViewDataList.add(new PlantreatmentViewData(resultList.get(j), planTreatment.color));
            }
            if (CollectionUtils.isNotEmpty(resultList)) {
                plantreatmentViewLists.add(plantreatmentViewDataList);
            }
        }
    }

    /**
     * 获取两个日期之间的所有日期
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static List<String> getDatesBetween(String startTime, String endTime) {
        // The list exists before parsing, so an unparseable date prints the error and returns an
        // empty list instead of null.
        List<String> dateList = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateList = new ArrayList<String>();

            Date tempStart = dateFormat.parse(startTime);
            Date tempEnd = dateFormat.parse(endTime);
            Calendar cal = Calendar.getInstance();

            // Both ends are included, so a start and end three days apart give four dates; a start
            // after the end gives an empty list.
            while (tempStart.getTime() <= tempEnd.getTime()) {
                dateList.add(dateFormat.format(tempStart));
                cal.setTime(tempStart);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                tempStart = cal.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateList;
    }

    /**
     * 获取数据。
     *
     * @return
     */
    public List<PatientIndicator> getFundModeList() {
        // Returns the stored list itself, not a copy.
        return this.indicatorList;
    }

    /**
     * @return the basePaddingTop
     */
    public float getBasePaddingTop() {
        return basePaddingTop;
    }

    /**
     * @param basePaddingTop the basePaddingTop to set
     */
    public IndicatorsView setBasePaddingTop(float basePaddingTop) {
        // The padding setters neither recompute perX/perY nor redraw, so they take full effect
        // only if called before setData.
        this.basePaddingTop = basePaddingTop;
        return this;
    }

    /**
     * @return the basePaddingBottom
     */
    public float getBasePaddingBottom() {
        return basePaddingBottom;
    }

    /**
     * @param basePaddingBottom the basePaddingBottom to set
     */
    public IndicatorsView setBasePaddingBottom(float basePaddingBottom) {
        this.basePaddingBottom = basePaddingBottom;
        return this;
    }

    /**
     * @return the basePaddingLeft
     */
    public float getBasePaddingLeft() {
        return basePaddingLeft;
    }

    /**
     * @param basePaddingLeft the basePaddingLeft to set
     */
    public IndicatorsView setBasePaddingLeft(float basePaddingLeft) {
        this.basePaddingLeft = basePaddingLeft;
        return this;
    }

    /**
     * @return the basePaddingRight
     */
    public float getBasePaddingRight() {
        return basePaddingRight;
    }

    /**
     * @param basePaddingRight the basePaddingRight to set
     */
    public IndicatorsView setBasePaddingRight(float basePaddingRight) {
        this.basePaddingRight = basePaddingRight;
        return this;
    }

    /**
     * @return the perX
     */
    public float getPerX() {
        return perX;
    }

    /**
     * @return the perY
     */
    public float getPerY() {
        return perY;
    }

    /**
     * @return the loadingPaint
     */
    public Paint getLoadingPaint() {
        return loadingPaint;
    }

    /**
     * @return the xyPaint
     */
    public Paint getXYPaint() {
        return xyPaint;
    }

    /**
     * @return the brokenPaint
     */
    public Paint getBrokenPaint() {
        return brokenPaint;
    }

    /**
     * @return the brokenStrokeWidth
     */
    public float getBrokenStrokeWidth() {
        return brokenStrokeWidth;
    }

    /**
     * @return the longPressPaint
     */
    public Paint getLongPressPaint() {
        return longPressPaint;
    }

    /**
     * @return the pressTime
     */
    public long getPressTime() {
        return pressTime;
    }

    /**
     * @return the pressX
     */
    public float getPressX() {
        return pressX;
    }

    /**
     * @return the pressY
     */
    public float getPressY() {
        return pressY;
    }

    /**
     * @return the defAllIncomePaint
     */
    public Paint getDefAllIncomePaint() {
        return defAllIncomePaint;
    }

    /**
     * @return the defAllIncomeTextSize
     */
    public float getDefAllIncomeTextSize() {
        return defAllIncomeTextSize;
    }

    /**
     * @return the longPressTxtPaint
     */
    public Paint getLongPressTxtPaint() {
        return longPressTxtPaint;
    }

    /**
     * @return the longPressTextSize
     */
    public float getLongPressTextSize() {
        return longPressTextSize;
    }

    /**
     * 关键点移动时间事件
     */
    public static class DateEvent {
        public String date;

        public DateEvent(String date) {
            this.date = date;
        }
    }

    //根据当前日期获得days-1天前的日期
    public String getDateBefore(int days) {

        Calendar now = Calendar.getInstance();
        // A lenient Calendar carries a negative day-of-year into the previous year. days = 1 gives
        // today and days = 7 gives six days ago; only the date part is formatted.
        now.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) - days + 1);
        Date d = now.getTime();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");//设置时间格式
        String time = sp.format(d);
        System.out.println(time);
        return time;
    }

    //利用循环获得一个列表记录7/30/90天的时期
    public List<String> getRecentDates(int days) {
        List<String> dates = new ArrayList<>();
        // Counting i down makes the list oldest first; for 7 it runs from six days ago to today.
        for (int i = days; i >= 1; i--) {
            dates.add(getDateBefore(i));
        }
        return dates;
    }

    /**
     * A null reading or an empty value counts as 0; a non-numeric value throws
     * NumberFormatException.
     */
    public float getIndicatorValue(PatientIndicator patientIndicator) {
        if (patientIndicator == null || StringUtils.isEmpty(patientIndicator.indicatorValue)) {
            return 0;
        }
        return Float.parseFloat(patientIndicator.indicatorValue);
    }

    /**
     * 画漏斗底层的圆
     *
     * @param canvas
     */
    public void drawPressPoint(Canvas canvas, float lineX, String timestr) {
        boolean isSearchSucess = false;
        float lineY = 0;
        for (int i = 0; i < indicatorList.size(); i++) {
            PatientIndicator patientIndicator = indicatorList.get(i);
            String takeTime = patientIndicator.takeTime.substring(0, 10);
            if (takeTime.equals(timestr)) {
                lineY = viewHeight - basePaddingBottom - perY * getIndicatorValue(patientIndicator);
                isSearchSucess = true;
                break;
            }
        }
        if (!isSearchSucess) {
            return;
        }

        float mRadius = 15;
        Paint area = new Paint();
        area.setColor(getResources().getColor(PatientResources.Color2.ngr_patient_c7));
        Paint inner = new Paint();
        /**背景透明*/
        canvas.drawColor(Color.TRANSPARENT);
        inner.setColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
        //画灰色外圈
        canvas.drawCircle(lineX, lineY, mRadius * 2, area);
        //最内圈
        canvas.drawCircle(lineX, lineY, mRadius + 2, inner);

    }
}
