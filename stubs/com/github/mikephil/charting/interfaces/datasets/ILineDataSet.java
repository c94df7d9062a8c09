package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's line data set interface (outside code, not served). */
public interface ILineDataSet {
    /** The number of entries. */
    int getEntryCount();

    void addEntry(Entry entry);

    List<Entry> getEntries();

    int getColor();

    float getLineWidth();
}
