package e.f.c.a.c;

/** Stand-in for the chart library's entry (MPAndroidChart Entry, under its short name; outside code): a point. */
public class n_2 {
    public final float x;
    public final float y;

    public n_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
