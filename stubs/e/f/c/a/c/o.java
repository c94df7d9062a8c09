package e.f.c.a.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import e.f.c.a.f.b.f_2;

/** Stand-in for the chart library's line data (LineData, under its short name; outside code): the data sets of a chart. */
public class o {
    private final List<f_2> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    public o(f_2... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    /** Whether the values are written next to their points. */
    public void x(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /** The data set at the index, or null. */
    public f_2 i(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** Adds a data set. */
    public void a(f_2 dataSet) {
        dataSets.add(dataSet);
    }

    /** Adds the entry to the data set at the index. */
    public void b(n_2 entry, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(entry);
    }

    public List<f_2> getDataSets() {
        return dataSets;
    }
}
