package e.f.c.a.f.b;

import java.util.List;

import e.f.c.a.c.n_2;

/** Stand-in for the chart library's line data set interface (ILineDataSet, under its short name; outside code). */
public interface f_2 {
    /** The number of entries. */
    int J0();

    void addEntry(n_2 entry);

    List<n_2> getEntries();

    int getColor();

    float getLineWidth();
}
