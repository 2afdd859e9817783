// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine.chart;

public class LineChart {
    /** Series type name for a line series in a combined chart. */
    public static final String TYPE = "Line";
}
