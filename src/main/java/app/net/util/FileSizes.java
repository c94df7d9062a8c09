/*
 * Unpacks two 32-bit size codes stored in one long and turns them into readable text. Each code is
 * first decoded to a byte count. formatSize then picks the unit and prints two decimals, cutting
 * off extra digits rather than rounding.
 */
package app.net.util;

public final class FileSizes {
    // Bits 30-31 select the unit (bytes, KiB, MiB, GiB); the low 30 bits hold the count.
    private final static long decodeSize(final long value) {
        long type = (value >>> 30) & 3;
        // Even the largest count, 2^30-1 GiB, stays below 2^60 bytes, so the multiplications below
        // cannot overflow a long.
        long size = value & (Integer.MAX_VALUE >>> 1);
        long result;
        switch ((int) type) {
            case 0:
                result = size;
                break;
            case 1:
                result = size * 1024;
                break;
            case 2:
                result = size * 1024 * 1024;
                break;
            case 3:
                result = size * 1024 * 1024 * 1024;
                break;
            default:
                throw new IllegalArgumentException("invalid value type");
        }
        return result;
    }

    private final static String formatSize(final long value) {
        // The thresholds are 100 GiB, 100 MiB and 100 KiB, so a size stays in the smaller unit
        // until it passes 100 of it. For example, 150000 bytes gives 14648 hundredths, printed as
        // "146.48 KiB".
        if (value > 107_374_182_400L) {
            final long gigs = value / 1024 / 1024 * 100 / 1024;
            return String.format("%d.%02d GiB", gigs / 100, gigs % 100);
        }

        if (value > 104_857_600) {
            final long megs = value / 1024 * 100 / 1024;
            return String.format("%d.%02d MiB", megs / 100, megs % 100);
        }

        if (value > 102_400) {
            final long kbs = value * 100 / 1024;
            return String.format("%d.%02d KiB", kbs / 100, kbs % 100);
        }

        return value + " Bytes";
    }

    public final static String formatHighSize(final long value) {
        return formatSize(getHighBytes(value));
    }

    public final static String formatLowSize(final long value) {
        return formatSize(getLowBytes(value));
    }

    public final static long getHighBytes(final long value) {
        return decodeSize(value >>> 32);
    }

    public final static long getLowBytes(final long value) {
        return decodeSize(value & 0xFFFF_FFFFL);
    }
}
