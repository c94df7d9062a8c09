/*
 * Tests the speed test screen, a SpeedTestFragment, against the server list under "speedtest" in
 * the rule's data. A second server rule lets two entries download from different servers. Every
 * entry's ping address is set so that the ping times out. The first test adds an entry whose
 * download port is closed and checks each row's result in list order. The second checks that the
 * shown speed is the mean of the charted seconds. The third checks that a test started right after
 * a cancel can itself be cancelled.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.BaseFragmentActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import app.settings.Settings2;
import app.speedtest.DurationFormatter;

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
        // Binding port 0 takes a free loopback port, and closing it right away leaves a port where
        // nothing listens, so the Silent entry's download is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Makes the screen load its list from this rule's server.
        Settings2.getInstance().setConfigServer(stand.server.address());
        JsonArray list = stand.server.data().getAsJsonArray("speedtest");
        // The new entry is a deep copy of the first, so renaming it and changing its test URL
        // leave Frankfurt unchanged.
        JsonObject silent = list.get(0).getAsJsonObject().deepCopy();
        silent.addProperty("name", "Silent");
        silent.addProperty("testUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/download");
        list.add(silent);
        // The second entry, Tokyo, downloads from the second server, so the two rows that succeed
        // use different servers.
        list.get(1).getAsJsonObject().addProperty("testUrl", second.server.address() + "/download");
        for (int i = 0; i < list.size(); i++) {
            // Every entry gets the address that times out, so each row's ping is expected to read
            // time_out below.
            list.get(i).getAsJsonObject().addProperty("address", PING_ADDRESS);
        }

        BaseFragmentActivity screen = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SpeedTestFragment.class, null,
                        SimpleActionBarFragmentActivity.class)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        // Three rows means the two entries from the data plus the added Silent one.
        Launch.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        Button test = screen.findViewById(R.id.btn_test);
        test.performClick();
        // off Wi-Fi the test asks first
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button reads cancel while the test runs and test_network once it has ended. Waiting
        // for both ensures the run has actually started and then finished.
        Launch.waitUntil(() -> test.getText().toString().equals(screen.getString(android.R.string.cancel)));
        Launch.waitUntil(() -> test.getText().toString().equals(screen.getString(R.string.test_network)));

        String[] names = {"Frankfurt", "Tokyo", "Silent"};
        for (int i = 0; i < names.length; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(row, R.id.tv_name));
            assertEquals(screen.getString(R.string.time_out), text(row, R.id.tv_ping));
            LineChart chart = row.findViewById(R.id.line_chart);
            // The first two rows downloaded and must show a speed and a chart. The Silent row must
            // have no speed text and no chart data.
            if (i < 2) {
                assertFalse(text(row, R.id.tv_download_speed).isEmpty());
                assertNotNull(chart.getData());
            } else {
                assertEquals("", text(row, R.id.tv_download_speed));
                assertNull(chart.getData());
            }
        }
    }

    /** The screen with the list's first server alone, pinged where nothing answers, its download as many half seconds long. */
    private BaseFragmentActivity openWithOneServer(long halfSeconds) throws Exception {
        Settings2.getInstance().setConfigServer(stand.server.address());
        JsonArray list = stand.server.data().getAsJsonArray("speedtest");
        // Removing index 1 leaves only the first server in the list.
        list.remove(1);
        list.get(0).getAsJsonObject().addProperty("address", PING_ADDRESS);
        JsonObject download = stand.server.data().getAsJsonObject("download");
        // The download size is bytesPerSecond × halfSeconds / 2, multiplied before dividing, so 5
        // half seconds at 1000 bytes per second gives 2500 bytes, or 2.5 s.
        download.addProperty("bytes", download.get("bytesPerSecond").getAsLong() * halfSeconds / 2);
        BaseFragmentActivity screen = Robolectric.buildActivity(SimpleActionBarFragmentActivity.class,
                BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), SpeedTestFragment.class, null,
                        SimpleActionBarFragmentActivity.class)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        // The single row confirms the list shrank before the test starts.
        Launch.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        return screen;
    }

    @Test
    public void theSpeedShownIsTheAverageOfTheSecondsMeasured() throws Exception {
        // two and a half seconds of download
        BaseFragmentActivity screen = openWithOneServer(5);
        Button test = screen.findViewById(R.id.btn_test);
        test.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitUntil(() -> test.getText().toString().equals(screen.getString(android.R.string.cancel)));
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        // The chart is found inside the poll, so a one-element array carries it out of the lambda.
        LineChart[] chart = new LineChart[1];
        Launch.waitUntil(() -> test.getText().toString().equals(screen.getString(R.string.test_network))
                && (chart[0] = rows.getChildAt(0).findViewById(R.id.line_chart)).getData() != null);

        // the chart starts at 0, then a point for each second measured
        List<Entry> points = chart[0].getData().getDataSets().get(0).getEntries();
        // The first point is the chart's starting zero, not a measurement, so it is excluded from
        // the average.
        assertEquals(0f, points.get(0).getY(), 0f);
        long measured = 0;
        for (Entry point : points.subList(1, points.size())) {
            // Each measured point is truncated to a whole number before summing, as the screen's
            // average is compared as a long.
            measured += (long) point.getY();
        }
        // The mean uses integer division over the measured points only. Points 1000, 1000 and 500
        // give 2500 / 3 = 833.
        DurationFormatter average = DurationFormatter.format(measured / (points.size() - 1));
        assertEquals(average.value + " " + average.unit, text(rows.getChildAt(0), R.id.tv_download_speed));
    }

    @Test
    public void aTestStartedRightAfterACancelledOneCanBeCancelledInTurn() throws Exception {
        // on Wi-Fi the test starts without asking
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so tapping test starts at once without the
        // warning dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // five seconds of download
        BaseFragmentActivity screen = openWithOneServer(10);
        Button test = screen.findViewById(R.id.btn_test);
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        test.performClick();
        // A speed appearing in the row means the test is in its download phase when the next taps
        // come.
        Launch.waitUntil(() -> !text(rows.getChildAt(0), R.id.tv_download_speed).isEmpty());

        // cancelled in its download and started again at once: the first test's thread ends while the second downloads
        test.performClick();
        test.performClick();
        Launch.waitUntil(() -> text(rows.getChildAt(0), R.id.tv_download_speed).isEmpty());
        Launch.waitUntil(() -> !text(rows.getChildAt(0), R.id.tv_download_speed).isEmpty());
        // The second test is still running, so its button offers cancel.
        assertEquals(screen.getString(android.R.string.cancel), test.getText().toString());
        test.performClick();
        // Cancelling changes the label back synchronously within the click.
        assertEquals(screen.getString(R.string.test_network), test.getText().toString());
    }
}
