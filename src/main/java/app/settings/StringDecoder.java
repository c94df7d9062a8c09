package app.settings;

/**
 * The gate that the app's hidden strings pass through. It decodes nothing: each string is returned as it was given.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /**
     * Returns s unchanged, null included, as the same reference.
     */
    public static String decode(String s) {
        return s;
    }
}
