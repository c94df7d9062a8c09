package app.speedtest;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.remote.server.ConfigServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import lib.app.base.model.Profile;

@RunWith(RobolectricTestRunner.class)
public class AppRescuerTest {

    @Test
    public void takesTheConfigFromAStubUrlWhenTheDomainDoesNotAnswer() throws Exception {
        ConfigServer gone = new ConfigServer();
        gone.start();
        String domain = gone.address();
        gone.stop();
        ConfigServer stub = new ConfigServer();
        stub.start();
        try {
            Profile profile = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    AppRescuer.INSTANCE.doRescueApp(domain, Collections.singletonList(stub.address()), continuation));

            assertArrayEquals(new String[]{stub.address()}, profile.getIps());
        } finally {
            stub.stop();
        }
    }
}
