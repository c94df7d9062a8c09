/*
 * Applies an in-place XOR stream to the array and returns that same array, using a rolling key
 * copied fresh from KEY on every call so calls never affect each other.
 */
package app.codec;

public class XorCipher {

    private static final byte[] KEY = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15
    };

    public static byte[] encrypt(byte[] data) {
        byte[] k = new byte[KEY.length];
        System.arraycopy(KEY, 0, k, 0, k.length);
        for (int i = 0; i < data.length; i++) {
            int indexKey = i % k.length;
            // encrypt refills each key slot with the input byte, decrypt with the output byte, so
            // each method exactly undoes the other.
            byte temp = k[indexKey];
            k[indexKey] = data[i];
            data[i] ^= temp;
        }
        return data;
    }

    public static byte[] decrypt(byte[] data) {
        byte[] k = new byte[KEY.length];
        System.arraycopy(KEY, 0, k, 0, k.length);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
            k[i % k.length] = data[i];
        }
        return data;
    }
}
