package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Stand-in for MPAndroidChart's line data (outside code, not served): the data sets of a chart. */
public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    public LineData(ILineDataSet... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    /** Whether the values are written next to their points. */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /** The data set at the index, or null. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** Adds a data set. */
    public void addDataSet(ILineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /** Adds the entry to the data set at the index. */
    public void addEntry(Entry entry, int dataSetIndex) {
        // A bad index throws here; the library logs it and skips the entry.
        dataSets.get(dataSetIndex).addEntry(entry);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
