// Stand-in for MPAndroidChart (not served by any registry): a layout shown over a selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    // The chart draws nothing, so the marker needs no link back to it.
    public void setChartView(LineChart chart) {
    }

    /** Fills the layout for the selected value; subclasses set their texts. */
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
