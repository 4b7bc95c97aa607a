// Stand-in for AChartEngine (org.achartengine), which no registry serves: how a chart is drawn. Options for touch (zoom, pan, click) and the legend are kept but the
// stand-in's views are static and show no legend.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    public final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    public float labelsTextSize = 10;
    public int labelsColor = Color.LTGRAY;
    public int[] margins = {20, 30, 10, 20};
    public int backgroundColor = Color.TRANSPARENT;
    public boolean applyBackgroundColor;
    public boolean showGrid;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setLegendTextSize(float size) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendHeight(int height) {
    }

    public void setFitLegend(boolean fit) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }
}
