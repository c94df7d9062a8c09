/*
 * Checks that the speed test returns one result per URL, with the URL that could not be fetched
 * first and the others ordered by the number after the separator. A loopback HTTP server answers
 * each path with as many zero bytes as the path's number. A port that was bound and then released
 * gives the URL that fails.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestServiceTest {

    @Test
    public void ordersTheDownloadsBySizeWithFailuresFirst() throws Exception {
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        files.createContext("/", exchange -> {
            // The path minus its slash is the body length, so "/40000" sends 40000 bytes and
            // "/300" sends 300; the backlog of 0 above leaves the queue length to the system.
            byte[] body = new byte[Integer.parseInt(exchange.getRequestURI().getPath().substring(1))];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port number with no listener
        // behind it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        String[] urls = {base + "40000", base + "300", "http://127.0.0.1:" + closedPort + "/1"};
        try {
            List<String> results = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    SpeedTestService.INSTANCE.speedTestDownload(urls, 1 << 20, 60000L, continuation));

            assertEquals(3, results.size());
            assertTrue(results.get(0).startsWith(urls[2]));
            HashSet<String> seen = new HashSet<>();
            // Starting at -1 lets the first parsed number pass the non-decreasing check.
            long last = -1;
            for (String result : results.subList(1, 3)) {
                String[] parts = result.split("XFo=");
                seen.add(parts[0]);
                long size = Long.parseLong(parts[1]);
                assertTrue(size >= last);
                last = size;
            }
            // Two entries that form this two-element set means each reachable URL appears exactly
            // once.
            assertEquals(new HashSet<>(List.of(urls[0], urls[1])), seen);
        } finally {
            files.stop(0);
        }
    }
}
