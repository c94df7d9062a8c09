/*
 * Drives the tabbed main screen against the rule's server: listing server groups and connecting to
 * a server picked in three ways (in an expanded group, in the separate list screen, after the
 * pager rebuilt the connect tab), plus the update dialog. Helpers open the screen and wait until
 * every group row is laid out and refreshing has stopped. Others find rows, answer the VPN consent
 * request and read the connect menu title. Each screen opened goes through Launch.keep, so the
 * cleanup after each test can end it.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.google.android.material.navigation.NavigationView;
import com.lanratix.android.connect.ConnectFragment2;
import com.lanratix.android.widget.VpsGroupItem;
import com.lanratix.ss.lite.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityV2Test {
    @Rule
    public final StandInServer stand = new StandInServer();

    /** Ends the screen, as the host would: it no longer hears the engine, which later tests use. */
    @After
    public void close() {
        Launch.close();
    }

    /** The tabbed screen as the host starts it, once its connect tab lists the groups. */
    private static MainActivityV2 open() throws InterruptedException {
        MainActivityV2 activity = Launch.keep(Robolectric.buildActivity(MainActivityV2.class).setup()).get();
        // Child count equal to item count and above zero, with refreshing stopped, means every
        // group row exists as a view, so tests can click rows by position right away.
        Launch.waitUntil(() -> groups(activity).getChildCount() == groups(activity).getAdapter().getItemCount()
                && groups(activity).getChildCount() > 0 && !activity.isRefreshing());
        return activity;
    }

    private static RecyclerView groups(MainActivityV2 activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static VpsGroupItem group(MainActivityV2 activity, int position) {
        return (VpsGroupItem) groups(activity).getChildAt(position);
    }

    /** Grants the VPN consent that the screen asked the system for. */
    private static void grantVpn(MainActivityV2 activity) {
        // Answers the next activity started for a result with RESULT_OK and no data, so this must
        // follow the click that asked for consent; if nothing was started, consent is null and
        // reading its intent throws.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
    }

    private static CharSequence connectItem(MainActivityV2 activity) {
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_connect).getTitle();
    }

    @Test
    public void opensOnTheConnectTabListingTheServersGroups() throws Exception {
        MainActivityV2 activity = open();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ConnectFragment2);
        // The assertions expect two served groups, Europe first and Asia second.
        assertEquals(2, groups(activity).getChildCount());
        assertEquals("Europe", group(activity, 0).getTvName().getText().toString());
        assertEquals("Asia", group(activity, 1).getTvName().getText().toString());
    }

    @Test
    public void aServerOfAnExpandedGroupConnects() throws Exception {
        MainActivityV2 activity = open();
        VpsGroupItem europe = group(activity, 0);
        // Clicking a group expands it in place; its nested list then shows two rows, with Paris
        // second.
        europe.performClick();
        Launch.waitUntil(() -> europe.getRecyclerView().getChildCount() == 2);
        TextView paris = europe.getRecyclerView().getChildAt(1).findViewById(R.id.tv_name);
        assertEquals("Paris", paris.getText().toString());
        europe.getRecyclerView().getChildAt(1).performClick();
        // The floating button is pressed after the server row, and the consent request it raises
        // is then answered.
        activity.findViewById(R.id.float_button).performClick();
        grantVpn(activity);

        Launch.waitUntil(() -> activity.getString(R.string.disconnect).equals(connectItem(activity)));
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        // The first item of the current profile must have id 2, the id expected for Paris.
        assertEquals(2, Core.INSTANCE.getCurrentProfile().getFirst().getId());
    }

    @Test
    public void theConnectTabStillHearsTheEngineOnceThePagerRebuildsItsView() throws Exception {
        MainActivityV2 activity = open();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ConnectFragment2 connect = (ConnectFragment2) activity.getSupportFragmentManager().getFragments().get(0);
        // the last tab is two pages away: the pager drops the connect tab's view and builds it again on return
        pager.setCurrentItem(2, false);
        // The fragment object is kept while its view goes, so the test can check that this same
        // fragment wires up its new view again.
        Launch.waitUntil(() -> connect.getView() == null);
        pager.setCurrentItem(0, false);
        Launch.waitUntil(() -> connect.getView() != null && !activity.isRefreshing()
                && ((RecyclerView) connect.getView().findViewById(R.id.recycler_view)).getChildCount() == 2);

        VpsGroupItem europe = (VpsGroupItem) ((RecyclerView) connect.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        europe.performClick();
        Launch.waitUntil(() -> europe.getRecyclerView().getChildCount() == 2);
        europe.getRecyclerView().getChildAt(1).performClick();
        connect.getView().findViewById(R.id.float_button).performClick();
        grantVpn(activity);
        // Both the engine state and the menu title must change, so the rebuilt view must send the
        // connect request and still hear the state coming back.
        Launch.waitUntil(() -> Core.INSTANCE.getState() == BaseService.State.Connected);
        Launch.waitUntil(() -> activity.getString(R.string.disconnect).equals(connectItem(activity)));
    }

    @Test
    public void theServerChosenInTheServerListConnects() throws Exception {
        // Changing the served data before the screen opens sends Asia's first server through the
        // separate server list when the group is clicked.
        stand.server.data().getAsJsonObject("servers").getAsJsonArray("Asia").get(0).getAsJsonObject()
                .addProperty("serverList", true);
        MainActivityV2 activity = open();
        group(activity, 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VpsListActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric does not launch the requested activity, so the test builds it from the
        // request's intent and hands its result back by hand.
        VpsListActivity list = Robolectric.buildActivity(VpsListActivity.class, request.intent).setup().get();
        RecyclerView servers = list.findViewById(R.id.recycler_view);
        Launch.waitUntil(() -> servers.getChildCount() == 1);
        assertEquals("Tokyo", ((TextView) servers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        servers.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        grantVpn(activity);

        Launch.waitUntil(() -> Core.INSTANCE.getState() == BaseService.State.Connected);
        // The server picked from the list must become profile 3.
        assertEquals(3, Core.INSTANCE.getCurrentProfile().getFirst().getId());
    }

    @Test
    public void checkUpdateShowsTheUpdateDialogForANewerVersion() throws Exception {
        // A versionCode of 162 is served so that the update check finds a newer version.
        stand.server.data().getAsJsonObject("config").addProperty("versionCode", 162);
        MainActivityV2 activity = open();
        NavigationView drawer = activity.findViewById(R.id.nv_menu_left);
        drawer.getMenu().performIdentifierAction(R.id.nav_check_update, 0);

        String title = activity.getString(R.string.need_update);
        Dialog[] update = new Dialog[1];
        Launch.waitUntil(() -> {
            // The list of shown dialogs may include closed ones, so a dialog counts only if it is
            // still showing and carries the update title.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView shown = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                if (dialog.isShowing() && shown != null && title.equals(shown.getText().toString())) {
                    update[0] = dialog;
                }
            }
            return update[0] != null;
        });
        TextView message = update[0].findViewById(android.R.id.message);
        // The found dialog's message must be the has_newest_version string.
        assertEquals(activity.getString(R.string.has_newest_version), message.getText().toString());
    }
}
