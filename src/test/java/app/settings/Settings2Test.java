/*
 * Checks that what Settings2 stores survives into a new Settings2 made over the same context.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    @Test
    public void keepsWhatItStoredAcrossANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        Settings2 settings = new Settings2(context);
        // Fresh preferences hold no default DNS servers.
        assertEquals(0, settings.getDefaultDnsServers().length);
        settings.setConfigServer("http://127.0.0.1:8080");
        settings.setUrls(new String[]{"a", "b"});
        settings.setNightMode(true);
        settings.setFirstLaunchHandled(true);
        settings.setLocalPort(48);

        Settings2 again = new Settings2(context);
        // The config server set above is now the one default DNS server.
        assertArrayEquals(new String[]{"http://127.0.0.1:8080"}, again.getDefaultDnsServers());
        assertArrayEquals(new String[]{"a", "b"}, again.getUrls());
        // isVerboseLog reads true after these setters, though none is named for it.
        assertTrue(again.isVerboseLog());
        assertTrue(again.isNightModeConfigured());
        // The value given to setLocalPort, 48, reads back as the bottom padding.
        assertEquals(48, again.getBottomPadding());
    }
}
