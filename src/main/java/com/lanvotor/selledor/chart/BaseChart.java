package com.lanvotor.selledor.chart;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Common base of the history charts: builds the renderer and the dataset the charts configure.
 */
public abstract class BaseChart {

    public abstract GraphicalView getXYChartView(Context context, Activity act);

    public abstract GraphicalView getCombinedXYChartView(Context context);

    /**
     * One XYSeriesRenderer per colour, with the style at the same index. Text sizes, point size and
     * margins are in dp, scaled by the activity's screen density; with no activity they stay as pixels.
     */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles, Activity act) {
        float density = act == null ? 1f : act.getResources().getDisplayMetrics().density;
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16 * density);
        renderer.setChartTitleTextSize(20 * density);
        renderer.setLabelsTextSize(15 * density);
        renderer.setLegendTextSize(15 * density);
        renderer.setPointSize(5 * density);
        int[] margins = new int[] { 20, 40, 40, 20 };
        for (int i = 0; i < margins.length; i++) {
            margins[i] = (int) (margins[i] * density);
        }
        renderer.setMargins(margins);
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
            String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
            int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /**
     * One XYSeries per title, its points taken pairwise from xValues.get(i) and yValues.get(i).
     */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
            List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            for (int k = 0; k < xV.length; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
