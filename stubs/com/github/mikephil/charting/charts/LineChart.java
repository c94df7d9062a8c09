package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;

import e.f.c.a.c.n_2;
import e.f.c.a.c.o;
import e.f.c.a.f.a.g_2;
import e.f.c.a.f.b.f_2;

/**
 * Stand-in for MPAndroidChart's line chart (outside code, not served): a view that keeps the line data it is given and
 * draws each data set as a plain polyline in its colour over the range of all entries.
 */
public class LineChart extends View implements g_2 {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase axisLeft = new ComponentBase();
    private final ComponentBase axisRight = new ComponentBase();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        paint.setStyle(Paint.Style.STROKE);
    }
    private o data;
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

    public o getData() {
        return data;
    }

    public void setData(o data) {
        this.data = data;
        u();
    }

    /** Drops the data. */
    public void h() {
        data = null;
        invalidate();
    }

    /** Takes in changes to the data: the axes' lowest value follows the entries. */
    public void u() {
        float min = 0;
        if (data != null) {
            for (f_2 set : data.getDataSets()) {
                for (n_2 entry : set.getEntries()) {
                    min = Math.min(min, entry.y);
                }
            }
        }
        axisLeft.setMinimum(min);
        axisRight.setMinimum(min);
        invalidate();
    }

    /** Shows the data (drawn at once: the stand-in does not animate). */
    public void f(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = axisLeft.l();
        for (f_2 set : data.getDataSets()) {
            for (n_2 entry : set.getEntries()) {
                minX = Math.min(minX, entry.x);
                maxX = Math.max(maxX, entry.x);
                maxY = Math.max(maxY, entry.y);
            }
        }
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > axisLeft.l() ? maxY - axisLeft.l() : 1;
        for (f_2 set : data.getDataSets()) {
            Path line = new Path();
            for (n_2 entry : set.getEntries()) {
                float x = (entry.x - minX) / spanX * getWidth();
                float y = getHeight() - (entry.y - axisLeft.l()) / spanY * getHeight();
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
