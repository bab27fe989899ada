package com.galnofen.igps.util;

import android.content.Context;
import android.widget.TextView;

import com.galnofen.igps.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The speed chart's marker: over a selected point it shows that sample's time label and speed,
 * found by the point's x value, which is the sample's index.
 */
public class ChartMarkerView extends MarkerView {

    private final TextView tvContent;
    private final String[] labels;
    private final double[] speeds;

    public ChartMarkerView(Context context, int layoutResource, String[] labels, double[] speeds) {
        super(context, layoutResource);
        this.labels = labels;
        this.speeds = speeds;
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is the sample index, so labels and speeds need an entry at every plotted x. A
        // fractional x is truncated to the lower index.
        int i = (int) e.getX();
        tvContent.setText(labels[i] + "\n" + speeds[i] + " KM/H");
        // super comes last so the marker is measured again with the new text.
        super.refreshContent(e, highlight);
    }
}
