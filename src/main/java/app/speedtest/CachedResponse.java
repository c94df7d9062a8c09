package app.speedtest;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that counts the bytes read from it: after each read it tells onProgress (the number of reads so
 * far, the bytes so far, itself), which may close it. content() is the number of bytes read.
 */
public class CachedResponse extends ResponseBody {
    private final ResponseBody body;
    private final Function3<Integer, Long, CachedResponse, Unit> onProgress;
    /**
     * Taken when the object is constructed, not when reading starts.
     */
    private final long timestamp = System.currentTimeMillis();
    private BufferedSource source;
    private int reads;
    private long bytes;

    public CachedResponse(ResponseBody body, Function3<Integer, Long, CachedResponse, Unit> onProgress) {
        this.body = body;
        this.onProgress = onProgress;
    }

    // When the body was made, in milliseconds since the epoch
    public long getTimestamp() {
        return timestamp;
    }

    public long content() {
        return bytes;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public synchronized BufferedSource source() {
        // Built once and reused, so every reader goes through the counter; synchronized keeps two
        // callers from wrapping body.source() twice.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read returns -1 at end of stream; neither that nor a 0-byte read is
                    // counted or reported.
                    if (read > 0) {
                        bytes += read;
                        // Runs on the reading thread inside read; if the callback closes the body,
                        // further reads fail.
                        onProgress.invoke(++reads, bytes, CachedResponse.this);
                    }
                    return read;
                }
            });
        }
        return source;
    }
}
