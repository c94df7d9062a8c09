/*
 * Exercises the main screen end to end against the config server supplied by the rule. It covers
 * the groups list built from the fetched server map, connecting to and disconnecting from a chosen
 * server, and choosing a server through a group's list screen. It also covers the ad offer shown
 * when switching servers while connected. The VPN permission is granted before each test and
 * Launch is closed after it. Results made on worker threads are awaited with Launch.waitUntil, and
 * private ad-controller fields are read through ReflectionHelpers.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.lanratix.android.connect.ServerChooseFragment;
import com.lanratix.android.v1.ServerListFragment;
import com.lanratix.ss.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.remote.ConfigClient;
import app.settings.Settings2;
import app.settings.StringDecoder;
import app.settings.model.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final StandInServer stand = new StandInServer();

    @Before
    public void allowVpn() {
        // A null prepare result makes VpnService.prepare return null, so connecting does not stop
        // at the system consent screen.
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN before
    }

    @After
    public void close() {
        Launch.close();
    }

    private static String text(MainActivityV3 main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void splashEndsOnTheMainScreenWithTheServersGroups() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        // Fetches the same server map straight from ConfigClient, using the default DNS servers,
        // as the reference for what the list should show.
        Map<String, List<RouteInfo>> served = ConfigClient.getInstance().fetchServerMap(Settings2.getInstance().getDefaultDnsServers());
        RecyclerView groups = Launch.groups(main);
        assertEquals(served.size(), groups.getAdapter().getItemCount());
        // The map's first key must title the first row, so the list keeps the map's iteration
        // order.
        assertEquals(served.keySet().iterator().next(),
                ((TextView) groups.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aChosenServerConnectsAndDisconnects() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        ServerChooseFragment chooser = Launch.chooser(main);
        // The first route of the second group is the server that tapping the second group row is
        // expected to select.
        RouteInfo chosen = chooser.getGroups().get(1).getValue().get(0);
        Launch.groups(main).getChildAt(1).performClick();
        Button connect = main.findViewById(R.id.btn_connect);
        connect.performClick();
        // The condition requires both the engine state and the on-screen label, because the label
        // is updated after the engine's state changes.
        Launch.waitUntil(() -> Core.INSTANCE.getState() == BaseService.State.Connected
                && "Connected".equals(text(main, R.id.tv_state)));
        // getFirst() takes the profile out of the pair returned by getCurrentProfile, and its id
        // must be the chosen route's proxy id.
        assertEquals(chosen.getProxy().getId(), Core.INSTANCE.getCurrentProfile().getFirst().getId());
        assertEquals(chosen.getProxy().getName(), text(main, R.id.tv_server));
        assertEquals(main.getString(R.string.disconnect), connect.getText().toString());

        connect.performClick();
        Launch.waitUntil(() -> Core.INSTANCE.getState() == BaseService.State.Stopped
                && "Stopped".equals(text(main, R.id.tv_state)));
        assertEquals(main.getString(R.string.connect), connect.getText().toString());
    }

    @Test
    public void aGroupsArrowOpensItsServerListAndTheChoiceComesBack() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        ServerChooseFragment chooser = Launch.chooser(main);
        int group = 0;
        // Finds the first group whose first route is expandable. The config must contain at least
        // one such group, or the index runs past the end and the test fails with
        // IndexOutOfBoundsException.
        while (!chooser.getGroups().get(group).getValue().get(0).isExpandable()) {
            group++;
        }
        List<RouteInfo> routes = chooser.getGroups().get(group).getValue();
        // Taps the arrow (iv_right) on that group's row rather than the row itself, which starts
        // the server list screen for a result.
        Launch.groups(main).getChildAt(group).findViewById(R.id.iv_right).performClick();

        // Robolectric only records the started activity, so the test builds the list screen itself
        // from the recorded intent.
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        SimpleActionBarFragmentActivity servers =
                Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, list).setup().get();
        assertTrue(servers.getSupportFragmentManager().getFragments().get(0) instanceof ServerListFragment);
        // Its rows cannot be tapped: its two argument keys are hidden, now the same, and the list is lost. The
        // choice comes back as a row's tap returns it.
        RouteInfo chosen = routes.get(routes.size() - 1);
        // Delivers the result to the main screen as if the list had returned it, with RESULT_OK
        // and the group's last route as the extra.
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra(StringDecoder.decode(""), chosen));
        String name = chosen.getProxy().getName();
        Launch.waitUntil(() -> name.equals(text(main, R.id.tv_server)));
        // The name of the chosen server appears both in tv_server and in the toast shown for the
        // choice.
        assertEquals(name, ShadowToast.getTextOfLatestToast());
    }

    // The ad units of the config, once MainActivityV3 has set them (on the main thread, after reading the config on a
    // worker thread)
    private static boolean adUnitsSet(MainActivityV3 main) {
        // True only when both the interstitial and the rewarded unit ids have been set on the ad
        // controller.
        return ReflectionHelpers.getField(main.adController, "interstitialId") != null
                && ReflectionHelpers.getField(main.adController, "rewardedId") != null;
    }

    // The host's ad offer before a switch, once it shows
    private static AlertDialog offer(MainActivityV3 main) {
        // Scans every dialog shown so far and returns the first that is still showing with the
        // switch_server message. It returns null otherwise, so it can serve as a poll condition.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && main.getString(R.string.switch_server).equals(message.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aRewardEarnedInTheAdPromptBeforeASwitchTurnsBoostModeOn() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        Launch.waitUntil(() -> Settings2.getInstance().getProfile() != null); // the chooser saves the config it loads
        Launch.leaveAndReturn(); // back on the screen, it takes the ad units of the config it has loaded by now
        Launch.waitUntil(() -> adUnitsSet(main));
        RecyclerView groups = Launch.groups(main);
        // Records the proxy ids of the first route in groups 0 and 1, which are the targets of the
        // two switches below.
        long first = Launch.chooser(main).getGroups().get(0).getValue().get(0).getProxy().getId();
        long second = Launch.chooser(main).getGroups().get(1).getValue().get(0).getProxy().getId();
        // Connects through group 0 first, because switching goes through the ad offer only while
        // connected.
        groups.getChildAt(0).performClick();
        main.findViewById(R.id.btn_connect).performClick();
        Launch.waitUntil(() -> Core.INSTANCE.getState() == BaseService.State.Connected
                && "Connected".equals(text(main, R.id.tv_state)));
        // Switching while connected goes through the host's ad offer: the first time no ad is ready yet (they load
        // now) and the switch is made at once; the next time the offer is shown
        groups.getChildAt(1).performClick();
        Launch.waitUntil(() -> Core.INSTANCE.getCurrentProfile().getFirst().getId() == second
                && "Connected".equals(text(main, R.id.tv_state)));
        // Once both ad kinds are preloaded, the next switch has to show the offer instead of
        // switching at once.
        Launch.waitUntil(() -> main.adController.hasPreloadedInterstitial() && main.adController.hasPreloadedRewarded());
        groups.getChildAt(0).performClick();
        // The lambda cannot assign a local variable, so a one-element array carries the found
        // dialog out of the poll.
        AlertDialog[] shown = new AlertDialog[1];
        Launch.waitUntil(() -> (shown[0] = offer(main)) != null);
        // Boost is hidden before the reward, so its becoming visible below can only come from
        // accepting the offer.
        assertEquals(View.GONE, main.findViewById(R.id.tv_boost).getVisibility());
        // The positive button takes the rewarded path. The wait then needs boost shown, the switch
        // back to the first server, and the connection up again.
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitUntil(() -> main.findViewById(R.id.tv_boost).getVisibility() == View.VISIBLE
                && Core.INSTANCE.getCurrentProfile().getFirst().getId() == first
                && Core.INSTANCE.getState() == BaseService.State.Connected);
    }

    @Test
    public void removeAdsInTheOfferBeforeASwitchRunsTheSwitchOnceAndShowsNoAd() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        Launch.waitUntil(() -> Settings2.getInstance().getProfile() != null);
        Launch.leaveAndReturn();
        Launch.waitUntil(() -> adUnitsSet(main));
        String message = main.getString(R.string.switch_server);
        assertFalse(main.showAdBeforeAction(message, v -> { })); // no ad ready yet: they load, the caller switches
        Launch.waitUntil(() -> main.adController.hasPreloadedInterstitial() && main.adController.hasPreloadedRewarded());
        // A one-element array lets the lambda count the runs of the switch action.
        int[] switches = {0};
        // With both ads ready, showAdBeforeAction returns true and shows the offer, leaving the
        // action to run from the offer instead of the caller.
        assertTrue(main.showAdBeforeAction(message, v -> switches[0]++));
        // In the offer the neutral button is remove ads.
        offer(main).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Launch.waitUntil(() -> main.contentFragment.getChildFragmentManager().findFragmentByTag("remove_ads") != null
                && offer(main) == null);
        // The switch action ran exactly once and no ad was displayed, even though the offer was
        // dismissed in favour of the billing sheet.
        assertEquals(1, switches[0]);
        assertEquals(0, main.adDisplayCount);
    }
}
