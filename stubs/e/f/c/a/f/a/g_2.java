package e.f.c.a.f.a;

/** Stand-in for the chart library's line data provider (LineDataProvider, under its short name; outside code). */
public interface g_2 {
}
