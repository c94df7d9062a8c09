/*
 * Checks NetworkInfo's reading of the active network under Robolectric. Each case sets the
 * connectivity manager's active network to a type and state. A connected Wi-Fi network gives
 * "wifi" and counts as Wi-Fi connected, and a connected mobile network gives "mobile". A
 * disconnected Wi-Fi network gives "none".
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The shadow's active network gets the given type and detailed state, with subtype 0 and
     * available set to true; its plain state is CONNECTED only when the detailed state is
     * CONNECTED.
     */
    private void activeNetwork(int type, DetailedState state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == DetailedState.CONNECTED ? android.net.NetworkInfo.State.CONNECTED
                        : android.net.NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, DetailedState.CONNECTED);
        assertEquals("wifi", NetworkInfo.getNetworkType(context));
        assertTrue(NetworkInfo.isWifiConnected(context));

        activeNetwork(ConnectivityManager.TYPE_MOBILE, DetailedState.CONNECTED);
        assertEquals("mobile", NetworkInfo.getNetworkType(context));
        // A connected mobile network does not count as Wi-Fi connected.
        assertFalse(NetworkInfo.isWifiConnected(context));

        activeNetwork(ConnectivityManager.TYPE_WIFI, DetailedState.DISCONNECTED);
        // A disconnected active network gives "none" even though its type is Wi-Fi, so its state
        // counts for more than its type.
        assertEquals("none", NetworkInfo.getNetworkType(context));
        assertFalse(NetworkInfo.isWifiConnected(context));
    }
}
