// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.BubbleChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws an XY chart: title, axes over the renderer's ranges, numeric and text labels, axis titles,
 * each series (line with point markers, bubbles or bars, per its type) and a legend.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom;

    /**
     * This stub's constructor is package-private and takes the dataset, renderer and per-series
     * type names, then draws them itself. AChartEngine's GraphicalView is instead built around a
     * chart object, usually obtained through ChartFactory, and hands its drawing to that chart.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    private float px(double x) {
        return (float) (left + (x - renderer.getXAxisMin()) * (right - left)
                / (renderer.getXAxisMax() - renderer.getXAxisMin()));
    }

    private float py(double y) {
        return (float) (bottom - (y - renderer.getYAxisMin()) * (bottom - top)
                / (renderer.getYAxisMax() - renderer.getYAxisMin()));
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    /**
     * All of this stub's drawing is done here in one fixed layout. Unlike the library's view, it
     * has no touch handling, so charts shown through it cannot be panned or zoomed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        int[] m = r.getMargins();
        float labelSize = r.getLabelsTextSize();
        float legendSize = r.getLegendTextSize();
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getBackgroundColor());
        }
        left = m[1];
        top = m[0];
        right = getWidth() - m[3];
        // Below the plot: the bottom margin (labels, axis title), then the legend band
        bottom = getHeight() - m[2] - legendSize * 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(r.getLabelsColor());
        String title = r.getChartTitle();
        if (title != null && title.length() > 0) {
            paint.setTextSize(r.getChartTitleTextSize());
            canvas.drawText(title, getWidth() / 2f, top / 2 + r.getChartTitleTextSize() / 2, paint);
        }
        paint.setTextSize(r.getAxisTitleTextSize());
        if (r.getXTitle() != null && r.getXTitle().length() > 0) {
            canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + labelSize + r.getAxisTitleTextSize() + 4, paint);
        }
        if (r.getYTitle() != null && r.getYTitle().length() > 0) {
            canvas.save();
            canvas.rotate(-90, r.getAxisTitleTextSize(), (top + bottom) / 2);
            canvas.drawText(r.getYTitle(), r.getAxisTitleTextSize(), (top + bottom) / 2, paint);
            canvas.restore();
        }
        // Axes
        paint.setColor(r.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        // Labels
        paint.setTextSize(labelSize);
        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        float xLabelY = bottom + labelSize + 2;
        for (int i = 0; r.getXLabels() > 0 && i <= r.getXLabels(); i++) {
            double x = r.getXAxisMin() + i * (r.getXAxisMax() - r.getXAxisMin()) / r.getXLabels();
            canvas.drawText(format(x), px(x), xLabelY, paint);
        }
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            double x = label.getKey();
            if (x >= r.getXAxisMin() && x <= r.getXAxisMax()) {
                canvas.drawText(label.getValue(), px(x), xLabelY, paint);
            }
        }
        paint.setColor(r.getLabelsColor());
        paint.setTextAlign(r.getYLabelsAlign());
        float yLabelX = r.getYLabelsAlign() == Paint.Align.RIGHT ? left - 4 : left + 4;
        for (int i = 0; r.getYLabels() > 0 && i <= r.getYLabels(); i++) {
            double y = r.getYAxisMin() + i * (r.getYAxisMax() - r.getYAxisMin()) / r.getYLabels();
            canvas.drawText(format(y), yLabelX, py(y) + labelSize / 3, paint);
        }
        // Series, clipped to the plot area
        int count = dataset.getSeriesCount();
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < count; s++) {
            drawSeries(canvas, dataset.getSeriesAt(s), r.getSeriesRendererAt(s), types[s], s, count);
        }
        canvas.restore();
        // Legend: a colour mark and the title of each series
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = left;
        float ly = getHeight() - legendSize / 2;
        for (int s = 0; s < count; s++) {
            String name = dataset.getSeriesAt(s).getTitle();
            paint.setColor(r.getSeriesRendererAt(s).getColor());
            canvas.drawRect(lx, ly - legendSize / 2, lx + legendSize, ly, paint);
            canvas.drawText(name, lx + legendSize * 1.5f, ly, paint);
            lx += legendSize * 3 + paint.measureText(name);
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr, String type, int index,
            int count) {
        int n = series.getItemCount();
        paint.setColor(sr.getColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sr.getChartValuesTextSize());
        if (BarChart.TYPE.equals(type)) {
            // Bars of all series side by side around each x, spacing counted in bar widths
            float width = (px(1) - px(0)) / (float) (count + renderer.getBarSpacing());
            for (int i = 0; i < n; i++) {
                float x = px(series.getX(i)) + (index - count / 2f) * width;
                float y = py(series.getY(i));
                canvas.drawRect(x, y, x + width, py(Math.max(0, renderer.getYAxisMin())), paint);
                if (sr.isDisplayChartValues()) {
                    canvas.drawText(format(series.getY(i)), x + width / 2, y - 4, paint);
                }
            }
        } else if (BubbleChart.TYPE.equals(type) && series instanceof XYValueSeries) {
            XYValueSeries values = (XYValueSeries) series;
            float maxRadius = renderer.getPointSize() * 5;
            for (int i = 0; i < n; i++) {
                float radius = (float) (maxRadius * values.getValue(i) / values.getMaxValue());
                canvas.drawCircle(px(series.getX(i)), py(series.getY(i)), radius, paint);
                if (sr.isDisplayChartValues()) {
                    canvas.drawText(format(values.getValue(i)), px(series.getX(i)), py(series.getY(i)), paint);
                }
            }
        } else {
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                if (i == 0) {
                    line.moveTo(px(series.getX(i)), py(series.getY(i)));
                } else {
                    line.lineTo(px(series.getX(i)), py(series.getY(i)));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawPath(line, paint);
            if (sr instanceof XYSeriesRenderer && ((XYSeriesRenderer) sr).getPointStyle() != null) {
                XYSeriesRenderer xr = (XYSeriesRenderer) sr;
                paint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                float size = renderer.getPointSize();
                for (int i = 0; i < n; i++) {
                    float x = px(series.getX(i));
                    float y = py(series.getY(i));
                    if (xr.getPointStyle() == PointStyle.TRIANGLE) {
                        Path p = new Path();
                        p.moveTo(x, y - size);
                        p.lineTo(x - size, y + size);
                        p.lineTo(x + size, y + size);
                        p.close();
                        canvas.drawPath(p, paint);
                    } else {
                        canvas.drawCircle(x, y, size, paint);
                    }
                }
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; sr.isDisplayChartValues() && i < n; i++) {
                canvas.drawText(format(series.getY(i)), px(series.getX(i)), py(series.getY(i)) - 6, paint);
            }
        }
    }
}
