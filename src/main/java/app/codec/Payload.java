package app.codec;

/**
 * The body of one frame that {@link FrameCodec} reads.
 */
public class Payload {

    /**
     * Null until setData is called. The array is kept as given, not copied.
     */
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
