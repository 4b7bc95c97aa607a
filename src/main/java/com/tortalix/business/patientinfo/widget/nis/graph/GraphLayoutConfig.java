/*
 * Holds the shared static sizes, value ranges and time marks that both graph views read when
 * measuring and drawing.
 */
package com.tortalix.business.patientinfo.widget.nis.graph;

public final class GraphLayoutConfig {
    static int gap = 1;

    // 图形总高度
    static int graphHeight = -1;
    // 各项单元格大小
    static float cellHeight = -1;
    // 表头大小
    static int columnWidth = -1;
    static float dayWidth = -1;
    static float subColumnWidth = -1;
    static float gridStrokeWidth = -1;
    static float pointRadius = -1;
    static int curveStrokeWidth = -1;
    static int labelOffset = -1;
    static int charSpacing = -1;

    private static int sum_dayWidth = -1;

    static float[][] vitalValues = {
            {10, 60},
            {20, 170},
            {34, 44}
    };
    static String[] timeLabels = new String[6];
    private static final String[] hourLabels = {"01", "05", "09", "13", "17", "21"};

    /**
     * Raises b until b-a is a multiple of seven, then returns the midpoints of seven equal steps
     * starting at a. For example, 10 and 60 become 10 to 66 in steps of 8, giving 14, 22 up to 62.
     */
    static float[] evenlySpaced(float a, float b) {
        float diff = (b - a) % 7;
        if (diff > 0) {
            b = b + 7 - diff;
        }

        float step = ((b - a) / 7);
        float[] result = new float[7];
        for (int i = 0; i < 7; i ++) {
            float n = (float) (a + step * (i + 0.5));
            result[i] = n;
        }
        return result;
    }
}
