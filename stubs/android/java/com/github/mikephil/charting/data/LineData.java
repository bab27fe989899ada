// Stand-in for MPAndroidChart (not served by any registry): the data sets a line chart shows.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        // This list is fixed-size, unlike the library's growable one.
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    // Values are not drawn, so their looks are accepted and unused.
    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
