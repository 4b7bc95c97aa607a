// Stand-in for AChartEngine (org.achartengine), which no registry serves: makes chart views that draw
// themselves with Canvas (a pie with labels; smoothed lines over a grid with text labels and values).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class ChartFactory {
    /**
     * Unlike AChartEngine's ChartFactory, which returns a GraphicalView and throws
     * IllegalArgumentException when the series and renderer counts differ, this returns a plain
     * View and makes no such check; a renderer list shorter than the series just cycles colours
     * through i % size.
     */
    public static View getPieChartView(Context context, final CategorySeries series, final DefaultRenderer renderer) {
        return new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                double total = 0;
                for (int i = 0; i < series.getItemCount(); i++) {
                    total += series.getValue(i);
                }
                float size = Math.min(getWidth(), getHeight()) * 0.7f;
                RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                        (getWidth() + size) / 2, (getHeight() + size) / 2);
                paint.setTextSize(renderer.labelsTextSize);
                float start = -90;
                for (int i = 0; i < series.getItemCount() && total > 0; i++) {
                    float sweep = (float) (series.getValue(i) / total * 360);
                    paint.setColor(renderer.renderers.get(i % renderer.renderers.size()).getColor());
                    canvas.drawArc(oval, start, sweep, true, paint);
                    double mid = Math.toRadians(start + sweep / 2);
                    paint.setColor(renderer.labelsColor);
                    canvas.drawText(series.getCategory(i), oval.centerX() + (float) Math.cos(mid) * size * 0.6f,
                            oval.centerY() + (float) Math.sin(mid) * size * 0.6f, paint);
                    start += sweep;
                }
            }
        };
    }

    /**
     * Unlike AChartEngine, this returns a plain View rather than a GraphicalView and skips the
     * library's check that dataset and renderer hold the same number of series, so a short
     * renderer list fails at renderers.get(s) while drawing, not with IllegalArgumentException at
     * creation.
     */
    public static View getCubeLineChartView(Context context, final XYMultipleSeriesDataset dataset,
                                            final XYMultipleSeriesRenderer renderer, final float smoothness) {
        return new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            private float x(double value) {
                int[] m = renderer.margins;
                return (float) (m[1] + (value - renderer.xMin) / (renderer.xMax - renderer.xMin) * (getWidth() - m[1] - m[3]));
            }

            private float y(double value) {
                int[] m = renderer.margins;
                return (float) (getHeight() - m[2] - (value - renderer.yMin) / (renderer.yMax - renderer.yMin) * (getHeight() - m[0] - m[2]));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (renderer.applyBackgroundColor) {
                    canvas.drawColor(renderer.backgroundColor);
                }
                if (renderer.yMax <= renderer.yMin || renderer.xMax <= renderer.xMin) {
                    return;
                }
                paint.setTextSize(renderer.labelsTextSize);
                for (int i = 0; i <= renderer.yLabels; i++) {
                    double value = renderer.yMin + (renderer.yMax - renderer.yMin) * i / renderer.yLabels;
                    paint.setColor(renderer.gridColor);
                    if (renderer.showGrid) {
                        canvas.drawLine(x(renderer.xMin), y(value), x(renderer.xMax), y(value), paint);
                    }
                    paint.setColor(renderer.yLabelsColor);
                    canvas.drawText(String.format("%.1f", value), 2, y(value), paint);
                }
                paint.setColor(renderer.xLabelsColor);
                for (Map.Entry<Double, String> label : renderer.textLabels.entrySet()) {
                    canvas.drawText(label.getValue(), x(label.getKey()), getHeight() - 2, paint);
                }
                paint.setColor(renderer.axesColor);
                canvas.drawLine(x(renderer.xMin), y(renderer.yMin), x(renderer.xMax), y(renderer.yMin), paint);
                canvas.drawLine(x(renderer.xMin), y(renderer.yMin), x(renderer.xMin), y(renderer.yMax), paint);
                for (int s = 0; s < dataset.getSeriesCount(); s++) {
                    drawSeries(canvas, dataset.getSeriesAt(s), (XYSeriesRenderer) renderer.renderers.get(s));
                }
            }

            private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer style) {
                int n = series.getItemCount();
                if (n == 0) {
                    return;
                }
                Path line = new Path();
                line.moveTo(x(series.getX(0)), y(series.getY(0)));
                for (int i = 1; i < n; i++) {
                    float x0 = x(series.getX(i - 1));
                    float x1 = x(series.getX(i));
                    float dx = (x1 - x0) * smoothness;
                    line.cubicTo(x0 + dx, y(series.getY(i - 1)), x1 - dx, y(series.getY(i)), x1, y(series.getY(i)));
                }
                if (style.fillBelowLine) {
                    Path fill = new Path(line);
                    fill.lineTo(x(series.getX(n - 1)), y(renderer.yMin));
                    fill.lineTo(x(series.getX(0)), y(renderer.yMin));
                    fill.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(style.fillBelowLineColor);
                    canvas.drawPath(fill, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.lineWidth);
                paint.setColor(style.getColor());
                canvas.drawPath(line, paint);
                paint.setStyle(style.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setTextSize(style.chartValuesTextSize);
                for (int i = 0; i < n; i++) {
                    canvas.drawCircle(x(series.getX(i)), y(series.getY(i)), renderer.pointSize, paint);
                    if (style.displayChartValues) {
                        canvas.drawText(String.valueOf(series.getY(i)), x(series.getX(i)), y(series.getY(i)) - renderer.pointSize * 2, paint);
                    }
                }
                paint.setStyle(Paint.Style.FILL);
            }
        };
    }
}
