/*
 * Checks that AppRescuer, when the main domain does not answer, takes the config from one of the
 * stub URLs it is given.
 */
package app.speedtest;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

import app.remote.server.ConfigServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import lib.app.base.model.Profile;

@RunWith(RobolectricTestRunner.class)
public class AppRescuerTest {

    @Test
    public void takesTheConfigFromAStubUrlWhenTheDomainDoesNotAnswer() throws Exception {
        ConfigServer stub = new ConfigServer();
        stub.start();
        try (Socket gone = new Socket()) {
            // Bound but never listened on, this socket's port gives a domain that refuses
            // connections.
            gone.bind(new InetSocketAddress("127.0.0.1", 0)); // held, so that no other server takes it, and unheard
            String domain = "http://127.0.0.1:" + gone.getLocalPort();
            // doRescueApp suspends, so runBlocking runs it on the test thread with the
            // continuation as its last argument.
            Profile profile = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    AppRescuer.INSTANCE.doRescueApp(domain, Collections.singletonList(stub.address()), continuation));

            // The config came from the stub, whose address is the profile's only IP.
            assertArrayEquals(new String[]{stub.address()}, profile.getIps());
        } finally {
            // The stub is stopped in finally, even if the rescue throws.
            stub.stop();
        }
    }
}
