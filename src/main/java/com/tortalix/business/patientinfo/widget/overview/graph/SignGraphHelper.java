/*
 * Turns a patient's vital-sign records into pixel points for an OverGraphView. initDimens must run
 * first to fill the static dimension fields. updateGraph then resets ranges and timeLabels to
 * their defaults, derives new ones from the records, collects three point lists, hands them to
 * graphView and invalidates it. collectPoints reads the static ranges and timeLabels, so it must
 * follow computeRanges and buildTimeLabels. Each record's time picks one of six four-hour columns
 * plus a fixed offset inside it, and each value is scaled vertically through normalize and
 * computeTicks. All dimension, range and label fields are static, so every instance shares them.
 */
package com.tortalix.business.patientinfo.widget.overview.graph;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientInfoSign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计图(生命体征)计算类
 */
public final class SignGraphHelper {


    /**
     * 图例顶部间距 16dp
     */
    static float spacing = -1;

    /**
     * 外轮廓线宽度 1dp
     */
    static int unit = 1;

    /**
     * 统计图左右边距 24dp
     */
    static int leftMargin = -1;

    /**
     * 每列宽度
     */
    static float columnWidth = -1;

    /**
     * 屏幕宽度
     */
    static int screenWidth = -1;

    /**
     * 内容高度
     */
    static int contentWidth = -1;

    /**
     * 横向普通网格线 1dp
     */
    static float thinLine = -1;

    /**
     * 横向突出网格线 2dp
     */
    static float thickLine = -1;

    /**
     * 网格子节宽度 1dp
     */
    static int tickWidth = -1;

    /**
     * 网格子节高度 2dp
     */
    static int tickHeight = -1;

    /**
     * 网络线与起点的偏移 4dp
     */
    static int labelOffset = -1;

    /**
     * 默认值 起点(最小值) 终点(最大值)
     */
    private static final float[][] defaultRanges = new float[][]{
            new float[]{30f, 50f},
            new float[]{80f, 140f},
            new float[]{38f, 42f},
    };
    /**
     * 默认为呼吸脉搏体温的极值域
     */
    static float[][] ranges = defaultRanges;

    /**
     * Used whenever the records give no usable first time. timeLabels and ranges are then set to
     * these same arrays rather than copies, and the rows 0, 1 and 2 of defaultRanges bound the
     * getHx, getMb and getTw values respectively.
     */
    private static final String[] defaultTimeLabels = {"02", "06", "10", "14", "18", "22"};

    /**
     * 横坐标显示的时间 6个数字
     */
    static String[] timeLabels = defaultTimeLabels;

    /**
     * 初始化常量
     *
     * @param activity Activity
     */
    public static void initDimens(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Every -1 field is filled in this method, and toPixel reads them, so it must run before
        // updateGraph draws anything.
        spacing = activity.getResources().getDimensionPixelSize(R.dimen.dp_16);
        //9为行数 计算出顶部到底部的内容高度
        contentWidth = (int) (spacing * 8 + unit * 9);
        // contentWidth, computed just above, spans eight spacing rows plus nine unit lines, e.g.
        // spacing 32 px gives 32 * 8 + 9 = 265, and toPixel uses it as the vertical extent.
        leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_24);
        // columnWidth below needs both screenWidth and leftMargin already set; it splits the width
        // left after three leftMargins and eight units into six columns, e.g. (1080 - 3 * 48 - 8)
        // / 6 ≈ 154.7 px.
        screenWidth = metrics.widthPixels;
        //单位宽度: (屏幕宽度 - 左右边距 - 左侧Y轴描述宽度 - 左侧Y轴与左边线的间距) / (7 - 1)
        columnWidth = (screenWidth - leftMargin * 3 - unit * 3 - unit * 5) /
                (7 - 1f);
        // thinLine and thickLine are subtracted from every y coordinate in toPixel.
        thinLine = activity.getResources().getDimensionPixelSize(R.dimen.dp_1);
        thickLine = activity.getResources().getDimensionPixelSize(R.dimen.dp_2);
        tickWidth = activity.getResources().getDimensionPixelSize(R.dimen.dp_1);
        tickHeight = activity.getResources().getDimensionPixelSize(R.dimen.dp_2);
        labelOffset = activity.getResources().getDimensionPixelSize(R.dimen.dp_4);
    }

    /**
     * 根据所有数据, 获取合理的极值域
     * 分别管理最小值和最大值，然后根据可能的最大值和最小值，计算显示内容的极值域
     *
     * @return float[][]
     */
    private static float[][] computeRanges(@NonNull PatientInfoSign.ItemSign sign) {
        // For a null or empty list the defaultRanges array itself is returned; otherwise one [min,
        // max] row is built per series, in the order getHx, getMb, getTw.
        float[][] result;
        List<PatientInfoSign.SignDemo> signValue = sign.getValue();
        //没有数据 返回默认极值域
        if (signValue == null || signValue.size() == 0) {
            return defaultRanges;
        }
        //获得Y轴显示的上限和下限
        double[][] maxAndMin = new double[3][2];
        //分别遍历所有的呼吸脉搏和体温并存入到极值中
        //呼吸
        for (PatientInfoSign.SignDemo demo : signValue) {
            // Zero marks an unset bound, so only positive readings count; a series with no
            // positive reading keeps 0 for both bounds and later becomes [0, 5].
            if (demo.getHx() > 0) {
                if (maxAndMin[0][0] == 0 || demo.getHx() < maxAndMin[0][0]) {
                    maxAndMin[0][0] = demo.getHx();
                }
                if (maxAndMin[0][1] == 0 || demo.getHx() > maxAndMin[0][1]) {
                    maxAndMin[0][1] = demo.getHx();
                }
            }
            if (demo.getMb() > 0) {
                if (maxAndMin[1][0] == 0 || demo.getMb() < maxAndMin[1][0]) {
                    maxAndMin[1][0] = demo.getMb();
                }
                if (maxAndMin[1][1] == 0 || demo.getMb() > maxAndMin[1][1]) {
                    maxAndMin[1][1] = demo.getMb();
                }
            }
            if (demo.getTw() > 0) {
                if (maxAndMin[2][0] == 0 || demo.getTw() < maxAndMin[2][0]) {
                    maxAndMin[2][0] = demo.getTw();
                }
                if (maxAndMin[2][1] == 0 || demo.getTw() > maxAndMin[2][1]) {
                    maxAndMin[2][1] = demo.getTw();
                }
            }
        }
        //极值求整，起点向下取整，终点向上取整
        for (int i = 0; i < maxAndMin.length; i++) {
            for (int j = 0; j < maxAndMin[i].length; j++) {
                // Index 0 is the minimum and is floored, index 1 the maximum and is ceiled, e.g.
                // 36.4 to 39.2 becomes 36 to 40.
                maxAndMin[i][j] = (j % 2 == 0) ? (Math.floor(maxAndMin[i][j])) : (Math.ceil(maxAndMin[i][j]));
            }
        }
        //扩大最大值和最小值，扩大为曲线高度
        result = new float[3][2];
        // Unequal bounds get a maximum of min + 6 * differ, where the span is divided by six and
        // truncated after adding 1, e.g. 60 to 100: 40 / 6 + 1 = 7.67 → 7, giving [60, 102].
        for (int i = 0; i < maxAndMin.length; i++) {
            //最大值和最小值相等，则默认最大值比最小值大5
            if (maxAndMin[i][0] == maxAndMin[i][1]) {
                // Equal bounds would leave no span, so a fixed height of 5 is used, e.g. a single
                // reading of 20 gives [20, 25].
                maxAndMin[i][1] = maxAndMin[i][0] + 5;
            } else {
                //极值差
                int differ = (int) ((maxAndMin[i][1] - maxAndMin[i][0]) / (7 - 1f) + 1);
                //设置最大值
                maxAndMin[i][1] = maxAndMin[i][0] + 6 * differ;
            }
            result[i][0] = (float) maxAndMin[i][0];
            result[i][1] = (float) maxAndMin[i][1];
        }
        return result;
    }

    /**
     * 计算极值域的等分点
     *
     * @param min 最小值
     * @param max 最大值
     * @return float[]
     */
    static float[] computeTicks(float min, float max) {
        //取余数
        float remainder = (max - min) % 3;
        // The span is padded up to a multiple of 3 so the three bands are equal, e.g. [30, 50] has
        // remainder 2, so newMax is 51 and step is 7.
        float newMax = (remainder > 0) ? (max + 3 - remainder) : (max);
        //单位
        float step = (newMax - min) / (3);
        // Each tick sits at the centre of its band and is rounded half up: [30, 50] gives 33.5,
        // 40.5, 47.5 → 34, 41, 48, and [60, 102] gives 67, 81, 95.
        float[] ticks = new float[3];
        for (int i = 0; i < ticks.length; i++) {
            //四舍五入取整
            ticks[i] = new BigDecimal(min + (i + 0.5) * step)
                    .setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return ticks;
    }

    /**
     * 转换标准时间，返回时间段
     *
     * @param sign ItemSign
     * @return 时间段数组 如{"02", "06", "10", "14", "18", "22"}
     */
    private static String[] buildTimeLabels(@NonNull PatientInfoSign.ItemSign sign) {
        // Only the first record's time decides the labels; a missing list, a malformed time or an
        // out-of-range hour falls back to defaultTimeLabels.
        List<PatientInfoSign.SignDemo> signValue = sign.getValue();
        //没有数据 返回默认时间段
        if (signValue == null || signValue.size() == 0) {
            return defaultTimeLabels;
        }
        //取得第1个对象的时间, "18:44"
        String time = signValue.get(0).getTime();
        //时间为空 或者 格式不标准 格式应该为{xx:xx}
        if (TextUtils.isEmpty(time) || time.indexOf(":") != 2 || time.length() != 5) {
            return defaultTimeLabels;
        }
        //获取时 "18"
        int hour = Integer.parseInt(time.split(":")[0]);
        if (hour < 0 || hour > 23) {
            return defaultTimeLabels;
        }
        // The loop reduces the hour to hour mod 4, the earliest hour of the day on the same
        // four-hour grid, e.g. 18 gives 2 and 13 gives 1.
        int preHour = hour;
        //表格一列显示4小时
        while (preHour - 4 >= 0) {
            //往前推4个小时
            preHour -= 4;
        }

        //通过24小时时间，存入6个数据
        String[] tickTimeLabels = new String[6];
        for (int i = 0; i < tickTimeLabels.length; i++) {
            // In integer arithmetic i * 24 / 6 equals i * 4, so labels run from preHour up in
            // steps of 4 and never pass 23, e.g. preHour 1 gives 01, 05, 09, 13, 17, 21; hours up
            // to 9 are zero-padded.
            int tickHour = i * 24 / 6 + preHour;
            if (tickHour > 9) {
                tickTimeLabels[i] = String.valueOf(tickHour);
            } else {
                tickTimeLabels[i] = "0" + tickHour;
            }
        }
        return tickTimeLabels;
    }

    /**
     * Must be assigned before updateGraph, which calls it without a null check.
     */
    public OverGraphView graphView;

    /**
     * 更新统计图
     *
     * @param sign PatientInfoSign
     */
    public final void updateGraph(PatientInfoSign sign) {
        // Resetting first means a null sign or a null getSigns() draws three empty lists against
        // the default axes, not against the previous patient's values left in the shared statics.
        ranges = defaultRanges;
        timeLabels = defaultTimeLabels;

        ArrayList<OverGraphView.GraphPoint> breathPoints = new ArrayList<>();
        ArrayList<OverGraphView.GraphPoint> pulsePoints = new ArrayList<>();
        ArrayList<OverGraphView.GraphPoint> tempPoints = new ArrayList<>();

        if (sign != null) {
            PatientInfoSign.ItemSign itemSign = sign.getSigns();
            //计算极值域
            if (itemSign != null) {
                // Both statics must be set before collectPoints runs, since it reads them.
                ranges = computeRanges(itemSign);
                /**
                 * 根据第一个点，构建横坐标
                 * 转换标准时间，返回时间段
                 * 如{"02", "06", "10", "14", "18", "22"}
                 */
                timeLabels = buildTimeLabels(itemSign);
                //计算统计图横纵坐标
                collectPoints(itemSign, breathPoints, pulsePoints, tempPoints);
            }
        }
        graphView.setData(breathPoints, pulsePoints, tempPoints);
        graphView.invalidate();
    }

    /**
     * 获取统计图坐标
     *
     * @param sign          患者体征模型类
     * @param breathPoints  呼吸坐标
     * @param pulsePoints   脉搏坐标
     * @param tempPoints    体温坐标
     */
    private static void collectPoints(@NonNull PatientInfoSign.ItemSign sign,
                                      List<OverGraphView.GraphPoint> breathPoints,
                                      List<OverGraphView.GraphPoint> pulsePoints,
                                      List<OverGraphView.GraphPoint> tempPoints) {
        // A null list leaves all three point lists empty; records with an unusable time are
        // skipped one at a time below.
        List<PatientInfoSign.SignDemo> signValue = sign.getValue();
        if (signValue == null) {
            return;
        }
        //取时间段第一个点的小时数，"02"转化为2，再转化成分钟数120分钟
        int firstTime = Integer.parseInt(timeLabels[0]) * 60;
        int time;

        // Times are counted in minutes after the first label, wrapped into one day and divided by
        // 1440, so tx lies in [0, 1); with first label 02 (120 min), 10:30 gives 510 / 1440 ≈
        // 0.354 and 01:30 gives -30 + 1440 = 1410, ≈ 0.979.
        for (PatientInfoSign.SignDemo demo : signValue) {
            //取当前对象的时间
            String sTime = demo.getTime();
            //获得时间对应X轴的位置
            float tx;
            if (TextUtils.isEmpty(sTime) || !sTime.contains(":") || sTime.length() != 5) {
                tx = -1;
            } else {
                String[] xy = sTime.split(":");
                if (xy.length != 2) {
                    tx = -1;
                } else {
                    //转化成小时
                    int hour = Integer.parseInt(xy[0]);
                    int min = Integer.parseInt(xy[1]);
                    if (hour < 0 || hour > 23 || min < 0 || min > 59) {
                        tx = -1;
                    } else {
                        //24小时转化为分钟
                        time = hour * 60 + min;
                        //相对第一个时间刻度的分钟数
                        time -= firstTime;
                        // The wrap keeps valid times non-negative, so the tx < 0 check below
                        // catches only the -1 set for malformed times.
                        if (time < 0) {
                            //早于第一个时间刻度，加上一天时间
                            time += 1440;
                        }
                        //获取X轴位置
                        tx = time / (24 * 60f);
                    }
                }
            }
            //时间位置小于0则忽略这条数据
            if (tx < 0) {
                continue;
            }

            //呼吸坐标计算
            if (demo.getHx() > 0) {
                //Y轴位置
                float ty = normalize(ranges[0][0], ranges[0][1], (float) demo.getHx());
                // normalize gives -1 for values outside the range, so those readings are dropped
                // rather than clipped.
                if (ty >= 0) {
                    // The offsets 0.15, 0.5 and 0.85 place the three series side by side within
                    // the same column.
                    float[] xy = toPixel(tx, ty, 0.15f);
                    breathPoints.add(new OverGraphView.GraphPoint(xy[0], xy[1], demo.getHx()));
                }
            }

            //脉搏
            if (demo.getMb() > 0) {
                float ty = normalize(ranges[1][0], ranges[1][1], (float) demo.getMb());
                if (ty >= 0) {
                    float[] xy = toPixel(tx, ty, 0.5f);
                    pulsePoints.add(new OverGraphView.GraphPoint(xy[0], xy[1], demo.getMb()));
                }
            }

            //体温
            if (demo.getTw() > 0) {
                float ty = normalize(ranges[2][0], ranges[2][1], (float) demo.getTw());
                if (ty >= 0) {
                    float[] xy = toPixel(tx, ty, 0.85f);
                    tempPoints.add(new OverGraphView.GraphPoint(xy[0], xy[1], demo.getTw()));
                }
            }
        }
    }

    /**
     * 获取当前坐标所在竖坐标的位置
     *
     * @param min       当前内容最小值
     * @param max       当前内容最大值
     * @param current   当前坐标的值
     * @return 将坐标转化为竖坐标, 超出极值域返回-1
     */
    @SuppressWarnings("SameParameterValue")
    private static float normalize(float min, float max, float current) {
        //超出极值域则返回-1
        if (current < min || current > max) {
            return -1;
        }
        // The scale runs from half a tick gap below ticks[0] to three half gaps above ticks[2],
        // e.g. [60, 102]: ticks 67, 81, 95 and mid 7, so 88 maps to (88 - 60) / (116 - 60) = 0.5.
        float[] ticks = computeTicks(min, max);
        float mid = (ticks[1] - ticks[0]) / 2;
        //(当前值 - 下边界) / (上边界 - 下边界)，下边界为第一个刻度减半个刻度间距
        return (current - (ticks[0] - mid)) / ((ticks[2] + mid * 3) - (ticks[0] - mid));
    }

    /**
     * 转换坐标为像素坐标
     *
     * @param nx        根据时间段，得到的一列的横坐标
     * @param ny        值对应竖坐标
     * @param offsetPercent 在列内的横向偏移比例
     * @return float[]
     */
    @SuppressWarnings("SameParameterValue")
    private static float[] toPixel(float nx, float ny, float offsetPercent) {
        // (int) (nx * 6) truncates to a column index from 0 to 5, each covering four hours, and
        // offsetPercent places the point inside it; ny 1 maps to the top, spacing + unit, and ny 0
        // to contentWidth, both then lifted by thickLine + thinLine.
        return new float[]{
                //左边侧边宽度+Y轴的左侧宽度+Y轴与表格的间距(leftMargin *3 + unit *3) + 列宽度*时间段开始位置（nx * 6）+小数占列宽度的位置(offsetPercent * columnWidth)
                leftMargin * 3 + unit * 3 + (columnWidth + unit) * (int) (nx * 6) + columnWidth * offsetPercent,
                //头部高度 + 每行之间的高度(高度差) * 高度占比 - 网格线高度 - 直线高度
                spacing + unit + (contentWidth - spacing - unit) * (1f - ny) - thickLine - thinLine
        };
    }

}
