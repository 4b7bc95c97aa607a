/*
 * Builds AChartEngine chart views: a pie chart from ChartEntry values, and a smoothed line chart
 * from label/value pairs. Both builders are static and first store their input list in a static
 * field, which the helpers then read. Because of that, createCategorySeries takes its slices from
 * whatever list the most recent buildPieChart call stored. Each pie slice is colored from its
 * entry's color string or, when that is empty, from a random hex color made by resolveColor. The
 * line chart scales its y axis from the largest value and puts points at integer x positions
 * labelled with their text.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;

import java.util.ArrayList;
import java.util.Random;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartBuilder {

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static ChartBuilder instance;
    private static String[] categoryLabels = {"A","B","C"};
    /**
     * Replaced by the list passed to each buildPieChart call (the same object, not a copy) and
     * read back by createCategorySeries.
     */
    private static ArrayList<ChartEntry> entries = new ArrayList<ChartEntry>();
    private static ArrayList<Object[]> pointData = new ArrayList<Object[]>();
    public static ChartBuilder getInstance(){
        if(instance == null){
            instance = new ChartBuilder();
        }
        return instance;
    }

    public static View buildPieChart(Context context, ArrayList<ChartEntry> values) {
        entries = values;
        // Both arrays have one slot per entry, with index i describing entry i; an empty list
        // gives empty arrays.
        double[] datas = new double[entries.size()];
        int[] colors = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            datas[i] = entries.get(i).getValue();
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
            // non-empty color is passed on unchanged, so it must already be in a form parseColor
            // accepts.
            colors[i] = Color.parseColor(resolveColor(i, entries.get(i).getColor()));
        }

        // Adds one series renderer per color in entry order, so slice i is drawn with colors[i].
        DefaultRenderer renderer = createRenderer(colors);

        //设置手势放大缩小按钮是否可见
        renderer.setZoomButtonsVisible(false);
        //设置是否可以缩放
        renderer.setZoomEnabled(false);
        renderer.setChartTitleTextSize(DensityUtils.scaledSize(19));
        renderer.setLabelsColor(Color.BLACK);
        renderer.setLegendHeight(30);
        renderer.setFitLegend(true);
        renderer.setShowLegend(false);
        renderer.setClickEnabled(true);
        return org.achartengine.ChartFactory.getPieChartView(context, createCategorySeries("", datas), renderer);
    }

    /**
     * Returns color unchanged when it is non-empty. Otherwise it draws three random values from 0
     * to 255 and writes each as uppercase hex padded to two digits. For example, 5, 200 and 17
     * give "5", "C8" and "11", which become "#05C811". Each call with an empty color gives a new
     * random result.
     */
    public static String resolveColor(int i,String color){
        if(StringUtils.isEmpty(color)){
            Random random = new Random();
            String r=Integer.toHexString(random.nextInt(256)).toUpperCase();
            String g=Integer.toHexString(random.nextInt(256)).toUpperCase();
            String b=Integer.toHexString(random.nextInt(256)).toUpperCase();

            //生成RGB颜色值
            r=r.length()==1 ? "0"+r : r ;
            g=g.length()==1 ? "0"+g : g ;
            b=b.length()==1 ? "0"+b : b ;
            return "#" + r + g + b;
        }
        return color;
    }


    protected static DefaultRenderer createRenderer(int[] colors){
        DefaultRenderer renderer = new DefaultRenderer();
        renderer.setLabelsTextSize(DensityUtils.scaledSize(9));
        renderer.setLegendTextSize(DensityUtils.scaledSize(9));
        // Sets the fixed chart margins passed to the renderer.
        renderer.setMargins(new int[]{20, 30, 15, 0});
        for (int color : colors){
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }
    /**
     * Adds one slice per stored entry, pairing its name with its value in index order, which
     * matches the renderer order built in createRenderer.
     */
    protected static CategorySeries createCategorySeries(String title, double[] values) {
        CategorySeries series = new CategorySeries(title);
        for(int i = 0; i < entries.size();i++){
            series.add(entries.get(i).getName(), entries.get(i).getValue());
        }
        return series;
    }


    public static View buildLineChart(Context context, ArrayList<Object[]> values, String title) {

        // Each element is {String label, Number value}. Other types throw ClassCastException in
        // the casts below.
        pointData = values;
        // max starts at 0, so an empty list or all-negative values leave max at 0 and the y axis
        // runs from 0 to 0.
        double max=0;
        for(int i=0;i<pointData.size();i++)
        {
            double temp=((Number)pointData.get(i)[1]).doubleValue();
            if(temp>max)
            {
                max=temp;
            }
        }
        // Adds 20% headroom above the highest point: a maximum of 50 becomes 60, which keeps the
        // top point and its value label inside the plot.
        max=max*1.2;
        XYMultipleSeriesRenderer renderer
                = new XYMultipleSeriesRenderer();
        renderer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(Color.parseColor("#FFFFFF"));
        renderer.setPanEnabled(false, false);
        renderer.setLabelsTextSize(DensityUtils.scaledSize(7));
        renderer.setMargins(new int[]{20, 55, 15, 5});
        renderer.setYAxisMin(0);//设置y轴最小值是0
        // Zero numeric x labels means only the text labels added in the loop below appear under
        // the points.
        renderer.setXLabels(0);
        renderer.setShowGrid(true);
        renderer.setGridColor(Color.parseColor("#efefef"));
        renderer.setPointSize(5f);
        renderer.setYLabelsAlign(renderer.getYAxisAlign(0));
        renderer.setYLabelsColor(0, Color.BLACK);
        // Asks for 6 y-axis labels spread between 0 and max.
        renderer.setYLabels(6);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(max);
        renderer.setXAxisMin(-0.5);
        // Half a unit of padding on each side. Three points at x 0, 1 and 2 give an axis from -0.5
        // to 2.5.
        renderer.setXAxisMax(pointData.size()-0.5);

        //X、Y坐标轴样式设置 axes 轴线
        renderer.setXLabelsColor(Color.BLACK);//设置X轴标注文本字体颜色
        renderer.setAxesColor(Color.BLACK);//坐标轴线的颜色

        renderer.setYLabelsAlign(Paint.Align.RIGHT);//设置Y轴标签右对齐
        for(int i=0;i<pointData.size();i++)
        {
            // The label at x = i matches the point placed at x = i by the series loop, so each
            // text sits under its own value.
            renderer.addTextLabel(i, (String) pointData.get(i)[0]);//设置与加载数据对应的x轴文本内容
        }
        XYSeries series = new XYSeries(title);
        // The loop runs from 1 to size but reads index i-1, so points land at x 0 to size-1. For
        // example, three elements give (0,v0), (1,v1) and (2,v2). The x value is built as a string
        // and parsed back, and it always equals i-1.
        for (int i=1; i<pointData.size()+1; i++) {
            String label=(String) pointData.get(i-1)[0];
            series.add(Double.valueOf(""+(i-1)), ((Number) pointData.get(i-1)[1]).doubleValue());
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(Color.parseColor("#007aa4"));
        seriesRenderer.setLineWidth(2f);
        seriesRenderer.setDisplayChartValues(true);
        seriesRenderer.setChartValuesTextSize(DensityUtils.scaledSize(9f));
        seriesRenderer.setDisplayChartValuesDistance(30);
        seriesRenderer.setPointStyle(PointStyle.CIRCLE);
        seriesRenderer.setFillBelowLine(true);
        seriesRenderer.setFillBelowLineColor(Color.parseColor("#66FFB040"));
        seriesRenderer.setFillPoints(true);
        renderer.addSeriesRenderer(seriesRenderer);

        // The last argument is the curve smoothness used by AChartEngine's cubic line chart.
        return org.achartengine.ChartFactory.getCubeLineChartView(context, dataset, renderer, 0.33f);

    }

}
