package com.github.mikephil.charting.interfaces.dataprovider;

/** Stand-in for MPAndroidChart's line data provider (outside code, not served). */
public interface LineDataProvider {
}
