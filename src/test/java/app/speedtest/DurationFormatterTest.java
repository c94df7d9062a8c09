/*
 * Checks that DurationFormatter picks the largest unit, up to GB/s, whose value is at least 1, and
 * cuts the value to hundredths.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    private static String text(long bytes) {
        DurationFormatter f = DurationFormatter.format(bytes);
        return f.value + " " + f.unit;
    }

    @Test
    public void picksTheLargestUnitThatFitsAndCutsToHundredths() {
        assertEquals("1023 B/s", text(1023));
        assertEquals("1.00 KB/s", text(1024));
        assertEquals("1.50 KB/s", text(1536));
        // 1048575 / 1024 = 1023.999, cut to 1023.99 KB/s rather than rounded up to 1 MB/s.
        assertEquals("1023.99 KB/s", text(1024 * 1024 - 1));
        // 2359296 / 1048576 = 2.25 MB/s.
        assertEquals("2.25 MB/s", text(2359296));
        // 2^40 bytes stays in GB/s, 1024.00, since there is no larger unit.
        assertEquals("1024.00 GB/s", text(1024L * 1024 * 1024 * 1024));
    }
}
