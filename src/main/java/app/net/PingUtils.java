package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Measures how long a TCP connection to a server takes to open. */
public final class PingUtils {

    private PingUtils() {
    }

    /** The connect time to host:port in milliseconds (e.g. "12ms"), or null if it does not connect within timeout ms. */
    public static String ping(String host, int port, int timeout) {
        // The timed span includes resolving the host name, which the timeout does not bound. A
        // timeout of 0 waits without limit.
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            // Integer division truncates, so 12.9 ms reads "12ms".
            return (System.nanoTime() - start) / 1000000 + "ms";
        } catch (IOException e) {
            return null;
        }
    }
}
