package j.a.a.b;

/**
 * Stand-in for a QR code library's code (under its short name; outside code, not served): the text to encode and the
 * size of its image.
 */
public abstract class a {
    protected final String text;
    protected int width;
    protected int height;

    protected a(String text) {
        this.text = text;
    }

    /** The image's size in pixels. */
    public a b(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
