// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine.chart;

public class BubbleChart {
    /** Series type name for a bubble series in a combined chart. */
    public static final String TYPE = "Bubble";
}
