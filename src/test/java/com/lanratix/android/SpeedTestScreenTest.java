package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.BaseFragmentActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanratix.android.connect.SpeedTestFragment;
import com.lanratix.ss.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {
    // The separator of host and port is hidden (now ""), so the fragment pings the address's first character as the
    // host and its second as the port: "0" (this machine) and 1, where nothing listens, so the ping times out.
    private static final String PING_ADDRESS = "01";

    @Rule
    public final StandInServer stand = new StandInServer();
    // a second server to download from
    @Rule
    public final StandInServer second = new StandInServer();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void testsEachServerInTheListsOrderAndShowsTheOneThatDoesNotAnswerAsFailed() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Settings2.getInstance().setConfigServer(stand.server.address());
        JsonArray list = stand.server.data().getAsJsonArray("speedtest");
        JsonObject silent = list.get(0).getAsJsonObject().deepCopy();
        silent.addProperty("name", "Silent");
        silent.addProperty("testUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/download");
        list.add(silent);
        list.get(1).getAsJsonObject().addProperty("testUrl", second.server.address() + "/download");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getAsJsonObject().addProperty("address", PING_ADDRESS);
        }

        BaseFragmentActivity screen = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SpeedTestFragment.class, null,
                        SimpleActionBarFragmentActivity.class)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        Launch.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        Button test = screen.findViewById(R.id.btn_test);
        test.performClick();
        // off Wi-Fi the test asks first
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitUntil(() -> test.getText().toString().equals(screen.getString(android.R.string.cancel)));
        Launch.waitUntil(() -> test.getText().toString().equals(screen.getString(R.string.test_network)));

        String[] names = {"Frankfurt", "Tokyo", "Silent"};
        for (int i = 0; i < names.length; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(row, R.id.tv_name));
            assertEquals(screen.getString(R.string.time_out), text(row, R.id.tv_ping));
            LineChart chart = row.findViewById(R.id.line_chart);
            if (i < 2) {
                assertFalse(text(row, R.id.tv_download_speed).isEmpty());
                assertNotNull(chart.getData());
            } else {
                assertEquals("", text(row, R.id.tv_download_speed));
                assertNull(chart.getData());
            }
        }
    }
}
