package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Stand-in for MPAndroidChart's fill formatter (outside code, not served). */
public interface IFillFormatter {
    /** The y value down to which the area under the data set's line is filled. */
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider provider);
}
