// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine.chart;

public class BarChart {
    /** Series type name for a bar series; GraphicalView draws series of this type as bars. */
    public static final String TYPE = "Bar";

    public enum Type {
        DEFAULT
    }
}
