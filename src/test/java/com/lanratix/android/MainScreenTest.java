package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.lanratix.ss.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.remote.ConfigClient;
import app.remote.server.ConfigServer;
import app.settings.Settings2;
import app.settings.model.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConfigServer();
        server.start();
        Settings2.getInstance().setConfigServer(server.address());
    }

    @After
    public void stopServer() throws Exception {
        Core.INSTANCE.w();
        server.stop();
    }

    private static String text(MainActivityV3 main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void splashEndsOnTheMainScreenWithTheServersGroups() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        Map<String, List<RouteInfo>> served = ConfigClient.getInstance().fetchServerMap(Settings2.getInstance().getDefaultDnsServers());
        RecyclerView groups = Launch.groups(main);
        assertEquals(served.size(), groups.getAdapter().getItemCount());
        assertEquals(served.keySet().iterator().next(),
                ((TextView) groups.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aChosenServerConnectsAndDisconnects() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        ServerChooseFragment chooser = Launch.chooser(main);
        RouteInfo chosen = chooser.getGroups().get(1).getValue().get(0);
        Launch.groups(main).getChildAt(1).performClick();
        Button connect = main.findViewById(R.id.btn_connect);
        connect.performClick();
        Launch.waitUntil(() -> Core.INSTANCE.getState() == BaseService.State.Connected
                && "Connected".equals(text(main, R.id.tv_state)));
        assertEquals(chosen.getProxy().getId(), Core.INSTANCE.g().getFirst().getId());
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
        while (!chooser.getGroups().get(group).getValue().get(0).isExpandable()) {
            group++;
        }
        List<RouteInfo> routes = chooser.getGroups().get(group).getValue();
        Launch.groups(main).getChildAt(group).findViewById(R.id.iv_right).performClick();

        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity servers = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, list).setup().get();
        RecyclerView rows = servers.findViewById(R.id.rv_list);
        assertEquals(routes.size(), rows.getAdapter().getItemCount());
        rows.getChildAt(routes.size() - 1).performClick();
        assertTrue(servers.isFinishing());

        shadowOf(main).receiveResult(list, shadowOf(servers).getResultCode(), shadowOf(servers).getResultIntent());
        String name = routes.get(routes.size() - 1).getProxy().getName();
        Launch.waitUntil(() -> name.equals(text(main, R.id.tv_server)));
        assertEquals(name, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardEarnedInTheAdPromptTurnsBoostModeOn() throws Exception {
        MainActivityV3 main = Launch.main(Launch.splash().get());
        assertEquals(View.GONE, main.findViewById(R.id.tv_boost).getVisibility());
        main.showPromptDialog(main.getString(R.string.watch_reward_video));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        Launch.waitUntil(() -> true);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitUntil(() -> main.findViewById(R.id.tv_boost).getVisibility() == View.VISIBLE);
    }
}
