package e.f.c.a.c;

import java.util.ArrayList;
import java.util.List;

import e.f.c.a.d.d_2;
import e.f.c.a.f.b.f_2;

/**
 * Stand-in for the chart library's line data set (LineDataSet, under its short name; outside code): entries with a
 * label and the style they are drawn in.
 */
public class p implements f_2 {

    /** How the line goes through the points. */
    public enum a {
        CUBIC_BEZIER
    }

    private final List<n_2> entries = new ArrayList<>();
    private final String label;
    private a mode;
    private float cubicIntensity;
    private boolean drawFilled;
    private boolean drawCircles = true;
    private float lineWidth = 1f;
    private float circleRadius;
    private int circleColor;
    private int highLightColor;
    private int color;
    private int fillColor;
    private int fillAlpha = 255;
    private boolean drawHorizontalHighlight = true;
    private d_2 fillFormatter;

    public p(List<n_2> entries, String label) {
        if (entries != null) {
            this.entries.addAll(entries);
        }
        this.label = label;
    }

    public void p1(a mode) {
        this.mode = mode;
    }

    public void m1(float cubicIntensity) {
        this.cubicIntensity = cubicIntensity;
    }

    public void f1(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void n1(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void i1(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void l1(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void k1(int circleColor) {
        this.circleColor = circleColor;
    }

    public void d1(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    /** The line's colour. */
    public void V0(int color) {
        this.color = color;
    }

    public void h1(int fillColor) {
        this.fillColor = fillColor;
    }

    public void g1(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public void e1(boolean drawHorizontalHighlight) {
        this.drawHorizontalHighlight = drawHorizontalHighlight;
    }

    public void o1(d_2 fillFormatter) {
        this.fillFormatter = fillFormatter;
    }

    @Override
    public int J0() {
        return entries.size();
    }

    @Override
    public void addEntry(n_2 entry) {
        entries.add(entry);
    }

    @Override
    public List<n_2> getEntries() {
        return entries;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }
}
