/*
 * Checks that the per-app proxy screen writes its choices to the engine's DataStore. Turning on
 * the switch and tapping the first row must set proxyApps to true and the individual app list to
 * this app's own package, so row 0 is expected to be that package.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.github.shadowsocks.preference.DataStore;
import com.lanratix.ss.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyAppActivityTest {

    @Test
    public void theChosenAppsAndTheSwitchGoToTheEnginesDataStore() {
        ProxyAppActivity activity = Robolectric.buildActivity(ProxyAppActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.sw_proxy_apps)).setChecked(true);
        ListView list = activity.findViewById(R.id.list);
        // Taps row 0 through the ListView with its view, position 0 and id 0, as a user tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(DataStore.INSTANCE.getProxyApps());
        assertEquals(activity.getPackageName(), DataStore.INSTANCE.getIndividual());
    }
}
