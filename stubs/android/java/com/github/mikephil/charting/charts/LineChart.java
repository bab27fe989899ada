// Stand-in for MPAndroidChart (not served by any registry): a plain line chart view that holds its data,
// draws each data set as a line over labelled axes, and selects the value nearest a tap.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private LineData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final List<Highlight> highlights = new ArrayList<>();
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerDrag = true;
    private boolean drawGridBackground = false;
    private float phaseX = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // plot area and axis ranges of the last draw, used to map a tap back to an x value
    private float left, top, right, bottom, xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlights.clear();
    }

    public LineData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    // Zooming is not modelled: the chart always shows all of its data, so these settings are accepted and unused.
    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Marks these values as selected (null slots are skipped) and redraws; the marker shows on them. */
    public void highlightValues(Highlight[] values) {
        highlights.clear();
        if (values != null) {
            for (Highlight h : values) {
                if (h != null) highlights.add(h);
            }
        }
        invalidate();
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    private void computeRanges() {
        xMin = Float.MAX_VALUE; xMax = -Float.MAX_VALUE; yMin = Float.MAX_VALUE; yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        }
        // a lone x or y value still gets a range one unit wide on each side of it
        if (xMax - xMin == 0) { xMin -= 1; xMax += 1; }
        if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        if (yMax - yMin <= 0) { yMax = yMin + 1; }
    }

    private static float step(float range, int count, float granularity) {
        float raw = range / count;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = (float) Math.ceil(raw / magnitude) * magnitude;
        return granularity > 0 ? Math.max(step, granularity) : step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();
        float labelSize = dp(xAxis.getTextSize());
        left = axisLeft.isEnabled() ? dp(40) : dp(8);
        right = getWidth() - (axisRight.isEnabled() ? dp(40) : dp(8));
        boolean labelsBelow = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float labelSpace = xAxis.isEnabled() ? labelSize + dp(8) : 0;
        top = dp(12) + (labelsBelow ? 0 : labelSpace);
        bottom = getHeight() - (labelsBelow ? labelSpace : 0) - (legend.isEnabled() ? dp(legend.getTextSize()) + dp(10) : 0);
        if (right <= left || bottom <= top) return;

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStrokeWidth(dp(1));
        paint.setTextAlign(Paint.Align.RIGHT);
        if (axisLeft.isEnabled()) {
            paint.setTextSize(dp(axisLeft.getTextSize()));
            float ys = step(yMax - yMin, 5, axisLeft.isGranularityEnabled() ? axisLeft.getGranularity() : 0);
            for (float v = (float) Math.ceil(yMin / ys) * ys; v <= yMax; v += ys) {
                if (axisLeft.isDrawGridLines()) {
                    paint.setColor(Color.GRAY);
                    canvas.drawLine(left, py(v), right, py(v), paint);
                }
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(axisLeft.getFormattedLabel(v), left - dp(4), py(v) + dp(3), paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setTextSize(labelSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float xs = step(xMax - xMin, 6, xAxis.isGranularityEnabled() ? xAxis.getGranularity() : 0);
            for (float v = (float) Math.ceil(xMin / xs) * xs; v <= xMax; v += xs) {
                if (xAxis.isDrawGridLines()) {
                    paint.setColor(Color.GRAY);
                    canvas.drawLine(px(v), top, px(v), bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getFormattedLabel(v), px(v), labelsBelow ? bottom + labelSize + dp(4) : top - dp(6), paint);
            }
            if (xAxis.isDrawAxisLine()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            int shown = (int) Math.ceil(values.size() * phaseX);
            Path path = new Path();
            for (int i = 0; i < shown; i++) {
                Entry e = values.get(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY())); else path.lineTo(px(e.getX()), py(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(data.getValueTextSize()));
            for (int i = 0; i < shown; i++) {
                Entry e = values.get(i);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()), paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()) / 2, paint);
                    }
                }
                if (data.getEntryCount() < 100) {
                    paint.setColor(data.getValueTextColor());
                    canvas.drawText(axisLeft.getFormattedLabel(e.getY()), px(e.getX()), py(e.getY()) - dp(5), paint);
                }
            }
        }

        for (Highlight h : highlights) {
            if (h.getDataSetIndex() >= data.getDataSets().size()) continue;
            LineDataSet set = data.getDataSets().get(h.getDataSetIndex());
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(px(h.getX()), top, px(h.getX()), bottom, paint);
            canvas.drawLine(left, py(h.getY()), right, py(h.getY()), paint);
            Entry e = nearest(set, h.getX());
            if (marker != null && e != null) {
                marker.refreshContent(e, h);
                marker.draw(canvas, px(e.getX()), py(e.getY()));
            }
        }

        if (legend.isEnabled()) {
            float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? dp(8) : getWidth() / 2f;
            float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? getHeight() - dp(6) : dp(legend.getTextSize()) + dp(2);
            paint.setTextSize(dp(legend.getTextSize()));
            paint.setTextAlign(Paint.Align.LEFT);
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    canvas.drawLine(x, y - dp(4), x + dp(12), y - dp(4), paint);
                } else {
                    canvas.drawRect(x, y - dp(8), x + dp(8), y, paint);
                }
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x + dp(16), y, paint);
                x += dp(24) + paint.measureText(set.getLabel());
            }
        }
    }

    private static Entry nearest(LineDataSet set, float x) {
        Entry best = null;
        for (Entry e : set.getValues()) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    /** A tap (or a drag, when highlighting per drag) selects the value nearest to it in x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) return false;
        int action = event.getActionMasked();
        boolean drag = action == MotionEvent.ACTION_MOVE && dragEnabled && highlightPerDrag;
        if (action != MotionEvent.ACTION_UP && !drag) return true;
        if (right <= left) computeRangesForTouch();
        float x = xMin + (event.getX() - left) / (right - left) * (xMax - xMin);
        Entry best = null;
        int bestSet = -1;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            Entry e = nearest(data.getDataSets().get(i), x);
            if (e != null && (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x))) {
                best = e;
                bestSet = i;
            }
        }
        if (best == null) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
            return true;
        }
        Highlight h = new Highlight(best.getX(), best.getY(), bestSet);
        highlightValues(new Highlight[]{h});
        if (selectionListener != null) selectionListener.onValueSelected(best, h);
        return true;
    }

    // before the first draw the plot area is taken as the whole view
    private void computeRangesForTouch() {
        computeRanges();
        left = 0;
        right = Math.max(getWidth(), 1);
    }
}
