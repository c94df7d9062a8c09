/*
 * Checks FileSizes' formatting of a long that packs a size into each of its two 32-bit words.
 */
package app.net.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizesTest {

    @Test
    public void formatsEachUnitWithHundredths() {
        // high word: unit 3 (GiB), count 150; low word: unit 2 (MiB), count 150
        long value = ((0xC0000000L | 150) << 32) | (0x80000000L | 150);
        assertEquals("150.00 GiB", FileSizes.formatHighSize(value));
        assertEquals("150.00 MiB", FileSizes.formatLowSize(value));
        // With no unit bits set, 153700 is shown in KiB: 153700 / 1024 = 150.0977, cut to 150.09
        // rather than rounded.
        assertEquals("150.09 KiB", FileSizes.formatLowSize(153_700));
        // Unit bits 01 with count 100 come out as 102400 Bytes, the count times 1024.
        assertEquals("102400 Bytes", FileSizes.formatLowSize(0x40000000L | 100));
    }
}
