// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Arrays;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, allOf(dataset, LineChart.TYPE));
    }

    /** types[i] (LineChart.TYPE, BubbleChart.TYPE, ...) says how series i is drawn. */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, allOf(dataset, BarChart.TYPE));
    }

    private static String[] allOf(XYMultipleSeriesDataset dataset, String type) {
        String[] types = new String[dataset.getSeriesCount()];
        Arrays.fill(types, type);
        return types;
    }
}
