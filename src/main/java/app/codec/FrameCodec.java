package app.codec;

import app.settings.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrameCodec {

    /**
     * validate header and read the payload
     *
     * @return the payload, or null if the stream ended before the whole payload was read
     * @throws IOException if the header could not be read
     */
    public static Payload readFrame(InputStream inputStream) throws IOException {
        int payloadLength;
        // read the first 4 bytes to know if data is available
        byte[] h = new byte[4];
        int headerSize = inputStream.read(h);
        // the header may arrive in more than one chunk
        while (headerSize > 0 && headerSize < h.length) {
            int read = inputStream.read(h, headerSize, h.length - headerSize);
            if (read < 0) {
                break;
            }
            headerSize += read;
        }

        if (headerSize == -1 || headerSize != 4) {
            throw new IOException();
        }

        //process the Header
        byte[] hNew = new byte[h.length];
        System.arraycopy(h, 0, hNew, 0, hNew.length);
        XorCipher.encrypt(hNew);
        ByteBuffer headerBuffer = ByteBuffer.wrap(hNew);
        headerBuffer.order(ByteOrder.BIG_ENDIAN);

        payloadLength = headerBuffer.getInt();
        if (payloadLength < 0) {
            throw new IllegalArgumentException(StringDecoder.decode("") + payloadLength + StringDecoder.decode(""));
        }

        // grow the frame only as payload bytes actually arrive
        ByteArrayOutputStream wholeFrame = new ByteArrayOutputStream();
        wholeFrame.write(h, 0, h.length);

        // read the rest of the message
        byte[] buff = new byte[Math.min(payloadLength, 8192)];
        int dataRead = 0;
        while (dataRead < payloadLength) {
            int toRead = Math.min(buff.length, payloadLength - dataRead);
            int read = inputStream.read(buff, 0, toRead);
            if (read < 0) {
                break;
            }
            wholeFrame.write(buff, 0, read);
            dataRead += read;
        }
        if (dataRead != payloadLength) {
            return null;
        }

        byte[] frameData = wholeFrame.toByteArray();
        XorCipher.encrypt(frameData);
        byte[] payloadData = new byte[payloadLength];
        System.arraycopy(frameData, 4, payloadData, 0, payloadData.length);

        Payload payload = new Payload();
        payload.setData(payloadData);
        return payload;
    }


    /**
     * prefix data with a 4-byte big-endian length and encode the whole frame
     *
     * @param data source data
     * @return 4 length bytes + source data, encoded
     */
    public static ByteBuffer writeFrame(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + data.length);
        buffer.order(ByteOrder.BIG_ENDIAN);


        buffer.putInt(data.length);
        buffer.put(data);
        byte[] bu = buffer.array();
        XorCipher.decrypt(bu);
        buffer.clear();
        buffer.put(bu);
        return buffer;
    }
}
