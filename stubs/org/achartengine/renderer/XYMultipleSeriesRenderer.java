// Stand-in for AChartEngine (org.achartengine), which no registry serves: how a chart of lines is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    public final Map<Double, String> textLabels = new LinkedHashMap<>();
    /**
     * The axis range stays 0 to 1 unless set, and drawing stops when max is not above min;
     * AChartEngine instead fits any unset bound to the data.
     */
    public double xMin;
    public double xMax = 1;
    public double yMin;
    public double yMax = 1;
    public int yLabels = 5;
    public int gridColor = Color.LTGRAY;
    public int axesColor = Color.LTGRAY;
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY;
    public int marginsColor = Color.TRANSPARENT;
    public float pointSize = 3;

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    /** Numeric x labels; the stand-in draws only the text labels. */
    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public Paint.Align getYAxisAlign(int scale) {
        return Paint.Align.LEFT;
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    /**
     * The scale is ignored and one colour serves every y axis, whereas AChartEngine keeps a colour
     * for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void addTextLabel(double x, String text) {
        textLabels.put(x, text);
    }
}
