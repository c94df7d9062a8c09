/*
 * Round-trips payloads through FrameCodec: writeFrame builds a frame, and readFrame must hand back
 * the same bytes. The frame may come whole, two bytes at a time, or cut short. A cut inside the
 * body gives null, and a stream too short for the header throws IOException.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class FrameCodecTest {

    @Test
    public void writtenFrameReadsBackToTheSamePayload() throws IOException {
        byte[] data = "a frame body longer than the sixteen key bytes".getBytes(StandardCharsets.UTF_8);
        // The clone keeps data apart from whatever writeFrame does with the array it is given, so
        // the comparison uses the untouched bytes.
        byte[] frame = FrameCodec.writeFrame(data.clone()).array();

        Payload payload = FrameCodec.readFrame(new ByteArrayInputStream(frame));

        assertArrayEquals(data, payload.getData());
    }

    @Test
    public void frameArrivingInSmallChunksReadsBack() throws IOException {
        byte[] data = "sent over a network in pieces".getBytes(StandardCharsets.UTF_8);
        byte[] frame = FrameCodec.writeFrame(data.clone()).array();
        // a network stream hands over what has arrived so far: here two bytes at a time
        ByteArrayInputStream network = new ByteArrayInputStream(frame) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read hands back at most two bytes, so readFrame only gets the whole frame
                // if it keeps reading until every expected byte has arrived.
                return super.read(b, off, Math.min(len, 2));
            }
        };

        assertArrayEquals(data, FrameCodec.readFrame(network).getData());
    }

    @Test
    public void shortStreamGivesNull() throws IOException {
        byte[] frame = FrameCodec.writeFrame(new byte[32]).array();

        // A frame for a 32-byte payload, cut to its first 20 bytes, ends partway through the body;
        // readFrame gives null rather than throwing.
        assertNull(FrameCodec.readFrame(new ByteArrayInputStream(Arrays.copyOf(frame, 20))));
    }

    @Test(expected = IOException.class)
    public void shortHeaderThrows() throws IOException {
        // Three bytes do not make up a header, and here readFrame throws instead of giving null.
        FrameCodec.readFrame(new ByteArrayInputStream(new byte[3]));
    }
}
