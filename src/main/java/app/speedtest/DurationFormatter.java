package app.speedtest;

import java.util.Locale;

/** Splits a download rate (bytes in a second) into a number and its unit, e.g. 1536 into "1.50" and "KB/s". */
public final class DurationFormatter {

    private static final String[] UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};

    public final String value;
    public final String unit;

    private DurationFormatter(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /** Below 1024 the bytes as they are; above, the largest unit that fits, cut (not rounded) to hundredths. */
    public static DurationFormatter format(long bytes) {
        // Negative input also takes this branch and prints as it is.
        if (bytes < 1024) {
            return new DurationFormatter(String.valueOf(bytes), UNITS[0]);
        }
        long divisor = 1;
        int unit = 0;
        // Stops at GB/s, so larger rates show as thousands of GB/s.
        while (unit < UNITS.length - 1 && bytes / divisor >= 1024) {
            divisor *= 1024;
            unit++;
        }
        // 1536 gives 1536/1024 = 1 and 512*100/1024 = 50, "1.50"; 1,048,575 gives "1023.99" KB/s,
        // cut rather than rounded up.
        String value = String.format(Locale.US, "%d.%02d", bytes / divisor, bytes % divisor * 100 / divisor);
        return new DurationFormatter(value, UNITS[unit]);
    }
}
