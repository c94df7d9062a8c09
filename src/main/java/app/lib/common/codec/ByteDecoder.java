package app.lib.common.codec;

import android.util.Base64;

/** Turns the Base64 text that the config server sends (captcha images, keys) back into bytes. */
public final class ByteDecoder {

    /**
     * It holds no state, so one shared instance serves every caller.
     */
    private static final ByteDecoder instance = new ByteDecoder();

    private ByteDecoder() {
    }

    public static ByteDecoder getInstance() {
        return instance;
    }

    public byte[] decode(byte[] data) {
        // Malformed Base64 throws IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }
}
