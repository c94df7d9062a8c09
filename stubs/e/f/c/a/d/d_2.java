package e.f.c.a.d;

import e.f.c.a.f.a.g_2;
import e.f.c.a.f.b.f_2;

/** Stand-in for the chart library's fill formatter (IFillFormatter, under its short name; outside code). */
public interface d_2 {
    /** The y value down to which the area under the data set's line is filled. */
    float a(f_2 dataSet, g_2 provider);
}
