package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's line chart (outside code, not served): a view that keeps the line data it is given and
 * draws each data set as a plain polyline in its colour over the range of all entries.
 */
public class LineChart extends View implements LineDataProvider {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase axisLeft = new ComponentBase();
    private final ComponentBase axisRight = new ComponentBase();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        paint.setStyle(Paint.Style.STROKE);
    }
    private LineData data;
    /**
     * Nothing in this stub reads these flags, unlike MPAndroidChart, where they switch touch,
     * dragging, scaling, pinch zoom and the grid background.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getAxisLeft() {
        return axisLeft;
    }

    public ComponentBase getAxisRight() {
        return axisRight;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Drops the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Takes in changes to the data: the axes' lowest value follows the entries. */
    public void notifyDataSetChanged() {
        // MPAndroidChart works out the axis range from the data without fixing a custom minimum;
        // this stub pins both Y axes' minimum to the lowest entry or 0, whichever is lower.
        float min = 0;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry entry : set.getEntries()) {
                    min = Math.min(min, entry.getY());
                }
            }
        }
        axisLeft.setAxisMinimum(min);
        axisRight.setAxisMinimum(min);
        invalidate();
    }

    /** Shows the data (drawn at once: the stand-in does not animate). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, while MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = axisLeft.getAxisMinimum();
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > axisLeft.getAxisMinimum() ? maxY - axisLeft.getAxisMinimum() : 1;
        for (ILineDataSet set : data.getDataSets()) {
            Path line = new Path();
            for (Entry entry : set.getEntries()) {
                float x = (entry.getX() - minX) / spanX * getWidth();
                float y = getHeight() - (entry.getY() - axisLeft.getAxisMinimum()) / spanY * getHeight();
                if (line.isEmpty()) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(line, paint);
        }
    }
}
