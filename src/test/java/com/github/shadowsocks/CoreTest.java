/*
 * Runs Core inside Robolectric, after initialising it with the test application before each test.
 * One test starts and stops the service for a stored profile and follows the states reported over
 * a service connection. The other checks that a changed profile route and a stored key-value pair
 * can still be read after Core is initialised again.
 */
package com.github.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Core.INSTANCE.init(app);
    }

    @Test
    public void startingAStoredProfileConnectsAndStoppingStops() {
        Profile profile = new Profile();
        PrivateDatabase.Companion.c().c(profile);
        List<BaseService.State> states = new ArrayList<>();
        // The connection gets a handler on the main looper, and the test idles that looper after
        // each start or stop before reading the last reported state.
        ShadowsocksConnection connection = new ShadowsocksConnection(new Handler(Looper.getMainLooper()), true);
        connection.connect(app, new ShadowsocksConnection.Callback() {
            @Override
            public void stateChanged(BaseService.State state, String profileName, String msg) {
                // Every state is kept so the checks can read the most recent one; the other
                // callbacks play no part here.
                states.add(state);
            }

            @Override
            public void trafficUpdated(long profileId, TrafficStats stats) {
            }

            @Override
            public void trafficPersisted(long profileId) {
            }

            @Override
            public void onServiceConnected(IShadowsocksService service) {
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onBinderDied() {
            }
        });

        Core.INSTANCE.switchProfile(profile.getId());
        Core.INSTANCE.startService();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last state is checked, so any states reported on the way do not affect the
        // result.
        assertEquals(BaseService.State.Connected, states.get(states.size() - 1));

        Core.INSTANCE.stopService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseService.State.Stopped, states.get(states.size() - 1));
        connection.disconnect(app);
    }

    @Test
    public void profileUpdateAndKeyValuePairSurviveANewDatabase() throws Exception {
        Profile profile = new Profile();
        PrivateDatabase.Companion.c().c(profile);
        profile.setRoute("bypass-lan");
        ProfileManager.INSTANCE.o(profile);
        PrivateDatabase.Companion.b().d(new KeyValuePair("selected").i(3));

        // Initialising Core a second time after the writes means the reads below pass only if a
        // fresh init still finds the route and the value 3.
        Core.INSTANCE.init(app);

        assertEquals("bypass-lan", ProfileManager.INSTANCE.k(profile.getId()).getRoute());
        assertEquals(3, PrivateDatabase.Companion.b().c("selected").b().intValue());
    }
}
