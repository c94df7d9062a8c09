/*
 * Checks that LatencyTester reports a failure, with latency -1, when the host it tests has nothing
 * listening.
 */
package app.remote;

import static org.junit.Assert.assertEquals;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LatencyTesterTest {

    @Test
    public void failsWhenNothingListens() throws Exception {
        // Core is set up and given a current profile before the tester is made.
        Core.INSTANCE.init(RuntimeEnvironment.getApplication());
        Profile profile = new Profile();
        PrivateDatabase.Companion.c().c(profile);
        Core.INSTANCE.switchProfile(profile.getId());
        int port;
        // Binding to port 0 gets a free port from the system; closing the socket straight away
        // leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }

        LatencyTester tester = new LatencyTester();
        tester.reset();

        assertEquals(LatencyTester.STATUS_FAILED, tester.testWithHost("127.0.0.1:" + port));
        // After a failure, latency reads -1.
        assertEquals(-1L, tester.getLatency());
    }
}
