// Stand-in for the AChartEngine charting library, which no registry serves: only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** An XY series whose points also carry a value, drawn as the bubble size. */
public class XYValueSeries extends XYSeries {
    private final List<Double> values = new ArrayList<Double>();

    public XYValueSeries(String title) {
        super(title);
    }

    public void add(double x, double y, double value) {
        super.add(x, y);
        values.add(value);
    }

    public double getValue(int index) {
        return values.get(index);
    }

    public double getMaxValue() {
        double max = 0;
        for (double v : values) {
            max = Math.max(max, v);
        }
        return max;
    }
}
