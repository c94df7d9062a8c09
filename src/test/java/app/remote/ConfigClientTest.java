/*
 * Runs ConfigClient against a local ConfigServer started before each test and stopped after it.
 * Settings2 is pointed at the server, so its default DNS servers list, used as the server list,
 * holds that address. The tests cover the config, server groups and map, restricted nodes unlocked
 * by a captcha, tokens, connection info, ads and the speed-test list. A final test shows each call
 * giving null or false when nothing answers.
 */
package app.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.base.model.CustomAd;
import app.core.base.model.Status;
import app.lib.common.codec.ByteDecoder;
import app.main.core.model.Captcha;
import app.model.Server;
import app.remote.server.ConfigServer;
import app.settings.Settings2;
import app.settings.model.RouteInfo;
import app.speedtest.DeviceIdUtils;
import lib.app.base.model.Profile;
import lib.app.base.model.ServerInfo;
import lib.core.base.model.Subscription;

@RunWith(RobolectricTestRunner.class)
public class ConfigClientTest {
    private ConfigServer server;
    private String[] servers;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ConfigServer();
        server.start();
        Settings2.getInstance().setConfigServer(server.address());
        // servers is read after setConfigServer, so it holds the stub's address.
        servers = Settings2.getInstance().getDefaultDnsServers();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void loadsTheConfigAndTheServerGroupsWithTheAppsHeaders() {
        Profile config = ConfigClient.getInstance().fetchConfig(servers, false, true);

        assertArrayEquals(new String[]{server.address()}, config.getIps());
        assertEquals(161, config.getVersionCode());
        // getLocaleConfig returns the config just fetched, with the same version code.
        assertEquals(161, ConfigClient.getInstance().getLocaleConfig().getVersionCode());
        // The stub records the headers it was sent; they carry the version code, the app's
        // sk_time_stamp string and the device id.
        List<String> headers = server.headers("");
        assertTrue(headers.contains("161"));
        assertTrue(headers.contains(context.getString(com.lanratix.ss.lite.R.string.sk_time_stamp)));
        assertTrue(headers.contains(DeviceIdUtils.getDeviceId(context)));

        List<ServerInfo> groups = ConfigClient.getInstance().fetchServerGroups(config.getIps());
        assertEquals("Asia", groups.get(1).getName());
        Map<String, List<RouteInfo>> map = ConfigClient.getInstance().fetchServerMap(config.getIps());
        // The map keeps the order the server sends, Europe before Asia.
        assertEquals(Arrays.asList("Europe", "Asia"), new ArrayList<>(map.keySet()));
        assertEquals("Paris", map.get("Europe").get(1).getProxy().getName());
        assertArrayEquals(new String[]{server.address()}, ConfigClient.getInstance().fetchUrls(servers));
    }

    @Test
    public void givesARestrictedNodeOnlyOnceItsCaptchaIsSolved() {
        StringBuilder restriction = new StringBuilder();
        assertEquals("Frankfurt", ConfigClient.getInstance().fetchNode(context, servers, "1", restriction).getName());
        // Node "1" has no restriction, so the builder stays empty.
        assertEquals("", restriction.toString());

        ConfigClient.getInstance().fetchNode(context, servers, "3", restriction);
        // Node "3" is restricted: the call writes its key "node-3" into the builder that was
        // passed in.
        assertEquals("node-3", restriction.toString());
        assertNotNull(ConfigClient.getInstance().checkRestriction(servers, "node-3"));
        assertNull(ConfigClient.getInstance().checkRestriction(servers, "node-9"));

        Captcha captcha = ConfigClient.getInstance().fetchRoute(servers, "node-3");
        byte[] image = ByteDecoder.getInstance().decode(captcha.getImageData().getBytes());
        // Bytes 1 to 3 of the decoded image are "PNG", as in a PNG file's signature.
        assertEquals("PNG", new String(image, 1, 3));
        assertFalse(ConfigClient.getInstance().verifyCaptcha(servers, "node-3", "0000"));
        // a wrong answer uses the captcha up: the right one for it no longer counts
        assertFalse(ConfigClient.getInstance().verifyCaptcha(servers, "node-3", "4821"));
        ConfigClient.getInstance().fetchRoute(servers, "node-3");
        // After a fresh captcha is fetched, "7350" is accepted for it.
        assertTrue(ConfigClient.getInstance().verifyCaptcha(servers, "node-3", "7350"));

        restriction = new StringBuilder();
        // Once solved, node "3" comes back with its password and no restriction written.
        assertEquals("secret-3", ConfigClient.getInstance().fetchNode(context, servers, "3", restriction).getPassword());
        assertEquals("", restriction.toString());
        // An unknown node gives null.
        assertNull(ConfigClient.getInstance().fetchNode(context, servers, "9", restriction));
    }

    @Test
    public void issuesTokensAndAnswersAdsConnectionInfoAndTheSpeedTestList() {
        // Gson builds the Subscription with only id set, without going through its constructor,
        // which needs a sign-in account.
        Subscription account = new Gson().fromJson("{\"id\":\"user-1\"}", Subscription.class);
        String token = ConfigClient.getInstance().fetchToken(servers, account);
        assertFalse(token.isEmpty());
        // The stub refuses the id "refused", and fetchToken then gives null.
        assertNull(ConfigClient.getInstance().fetchToken(servers, new Gson().fromJson("{\"id\":\"refused\"}", Subscription.class)));

        Status status = ConfigClient.getInstance().fetchConnectionInfo(servers, token, "Frankfurt");
        JsonObject json = new Gson().toJsonTree(status).getAsJsonObject();
        assertTrue(json.get("signedIn").getAsBoolean());
        assertEquals("Frankfurt", json.get("profile").getAsString());
        // A token the server never issued is answered with signedIn false.
        assertFalse(new Gson().toJsonTree(ConfigClient.getInstance().fetchConnectionInfo(servers, "other", "Frankfurt"))
                .getAsJsonObject().get("signedIn").getAsBoolean());

        List<CustomAd> ads = ConfigClient.getInstance().fetchAds(context, servers);
        assertEquals(1, ads.size());

        List<Server> list = ConfigClient.getInstance().fetchList(servers);
        assertEquals("Tokyo", list.get(1).getName());
        assertEquals(server.address().substring("http://".length()), list.get(1).getAddress());
    }

    @Test
    public void answersNothingWhenTheServerIsDown() throws Exception {
        try (Socket down = new Socket()) {
            // The port is bound but not listened on, so connecting to it is refused.
            down.bind(new InetSocketAddress("127.0.0.1", 0)); // held, so that no other server takes it, and unheard
            servers = new String[]{"http://127.0.0.1:" + down.getLocalPort()};

            assertNull(ConfigClient.getInstance().fetchConfig(servers, false, false));
            assertNull(ConfigClient.getInstance().fetchServerMap(servers));
            // verifyCaptcha gives false, not an exception, when the server can't be reached.
            assertFalse(ConfigClient.getInstance().verifyCaptcha(servers, "node-3", "4821"));
        }
    }
}
