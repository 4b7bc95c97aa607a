// Stand-in for AChartEngine (org.achartengine), which no registry serves: how one line is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    public float lineWidth = 1;
    public boolean displayChartValues;
    public float chartValuesTextSize = 10;
    public boolean fillBelowLine;
    public int fillBelowLineColor;
    public boolean fillPoints;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void setDisplayChartValuesDistance(int distance) {
    }

    /**
     * Ignored: points are always drawn as circles here, whereas AChartEngine draws each series in
     * its chosen point style.
     */
    public void setPointStyle(PointStyle style) {
    }

    public void setFillBelowLine(boolean fill) {
        fillBelowLine = fill;
    }

    public void setFillBelowLineColor(int color) {
        fillBelowLineColor = color;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }
}
