package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library's chart parts (MPAndroidChart's description, axes and legend; outside code): a part
 * that can be switched off; an axis also knows the lowest value it shows.
 */
public class ComponentBase {
    private boolean enabled = true;
    private float minimum;

    /** Switches the part on or off. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The lowest value on the axis. */
    public float getAxisMinimum() {
        return minimum;
    }

    /**
     * Only stores the value; the library's axis also marks it as custom.
     */
    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }
}
