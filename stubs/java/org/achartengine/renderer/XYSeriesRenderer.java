// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one XY series is drawn: its line colour plus the marker at each point. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle pointStyle;
    private boolean fillPoints;

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }
}
