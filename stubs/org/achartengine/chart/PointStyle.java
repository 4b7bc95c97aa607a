// Stand-in for AChartEngine (org.achartengine), which no registry serves: how points of a line are drawn.
package org.achartengine.chart;

public enum PointStyle {CIRCLE}
