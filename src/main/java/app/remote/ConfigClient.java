package app.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.base.AppScope;
import app.core.base.model.CustomAd;
import app.core.base.model.Status;
import app.core.settings.model.NodeInfo;
import app.main.core.model.Captcha;
import app.model.Server;
import app.network.interceptor.ConfigInterceptor;
import app.settings.Settings2;
import app.settings.model.ConnectionResult;
import app.settings.model.RegionInfo;
import app.settings.model.RouteInfo;
import app.speedtest.NetworkInfo;
import lib.app.base.model.Profile;
import lib.app.base.model.ServerCheck;
import lib.app.base.model.ServerInfo;
import lib.core.base.model.Subscription;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The client of the app's config server. Each request goes to the server addresses it is given (the config's list,
 * or the config server address of Settings2), one after the other until one answers; requests and answers are JSON.
 * Every call is blocking: callers run it off the main thread.
 */
public class ConfigClient {
    /**
     * Content type of every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // False while the app is in the background: config requests then stop waiting and answer nothing
    public static volatile boolean running = true;

    /**
     * Made by getInstance or init, whichever runs first; both lock the class.
     */
    private static ConfigClient instance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();
    /**
     * Each config attempt runs on a thread of its own, so fetchConfig can stop waiting while the
     * request goes on.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Read when a call is made, so setTimeout applies only to calls made after it.
     */
    private long timeout = 10000L;

    private ConfigClient(Context context) {
        client = new OkHttpClient.Builder().addInterceptor(new ConfigInterceptor(context)).build();
    }

    public static synchronized ConfigClient getInstance() {
        if (instance == null) {
            // Made here with the default 10 s timeout if init has not run.
            instance = new ConfigClient(AppScope.INSTANCE.appContext());
        }
        return instance;
    }

    public static synchronized void init(Context context, long timeout) {
        if (instance == null) {
            instance = new ConfigClient(context);
        }
        // Set even when the instance already exists, so a later init changes the timeout.
        instance.setTimeout(timeout);
    }

    // The longest a request may take, in milliseconds
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * The config, from the first of the servers that answers. The request runs as a ProductSyncTask, so that it can be
     * given up when the app goes to the background; keep makes it the config that getLocaleConfig answers.
     */
    public Profile fetchConfig(String[] servers, boolean devMode, boolean keep) {
        // null gives null. An empty array tries nothing and gives null too.
        if (servers == null) {
            return null;
        }
        for (String server : servers) {
            JsonObject json = json("server", server);
            // One-element arrays shared with the task thread. done is also the lock and the
            // monitor that the task notifies.
            boolean[] done = {false};
            Profile[] profiles = new Profile[1];
            Call[] call = new Call[1];
            executor.execute(new ProductSyncTask(devMode, done, json, profiles, call));
            synchronized (done) {
                while (!done[0] && running) {
                    try {
                        // Waits in steps of 100 ms, so running turning false is seen within that
                        // time.
                        done.wait(100);
                    } catch (InterruptedException e) {
                        // An interruption ends the wait; the request is then given up as below.
                        break;
                    }
                }
                // Given up (background or interruption): the call is cancelled and no later server
                // is tried.
                if (!done[0]) {
                    if (call[0] != null) {
                        call[0].cancel();
                    }
                    return null;
                }
            }
            // A server that failed or answered without a config lets the loop go on to the next
            // one.
            if (profiles[0] != null) {
                if (keep) {
                    // The kept config is what getLocaleConfig returns.
                    Settings2.getInstance().saveProfile(profiles[0]);
                }
                return profiles[0];
            }
        }
        return null;
    }

    // The work of ProductSyncTask: posts the config request (to the server named in json) as call[0], takes the config
    // it answers into profiles[0], and marks done[0]
    static void runConfigCall(boolean devMode, boolean[] done, JsonObject json, Profile[] profiles, Call[] call) {
        ConfigClient client = getInstance();
        try {
            // The address is taken out of the body so it is not sent; devMode is sent in its
            // place.
            String server = json.remove("server").getAsString();
            json.addProperty("devMode", devMode);
            // Stored before execute, so the waiting thread can cancel it.
            call[0] = client.newCall(server, "/config", json);
            try (Response response = call[0].execute()) {
                profiles[0] = client.read(response, Profile.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // done is set even when the request threw, so the waiting loop does not wait until running
        // turns false.
        synchronized (done) {
            done[0] = true;
            done.notifyAll();
        }
    }

    // The config last kept (see fetchConfig), or null
    public Profile getLocaleConfig() {
        return Settings2.getInstance().getProfile();
    }

    // The config server addresses to use from now on
    public String[] fetchUrls(String[] servers) {
        return request(servers, "/urls", null, String[].class);
    }

    public List<ServerInfo> fetchServerGroups(String[] servers) {
        return request(servers, "/groups", null, new TypeToken<List<ServerInfo>>() {}.getType());
    }

    // The servers of each group, in the server's order
    public Map<String, List<RouteInfo>> fetchServerMap(String[] servers) {
        // The LinkedHashMap keeps the groups in the order of the server's JSON.
        return request(servers, "/servers", null, new TypeToken<LinkedHashMap<String, List<RouteInfo>>>() {}.getType());
    }

    /**
     * The engine profile of the node with the id, with its credentials as they are now. Where the server first wants a
     * captcha solved for it, the restriction it names is appended to restriction.
     */
    public com.github.shadowsocks.database.Profile fetchNode(Context context, String[] servers, String id, StringBuilder restriction) {
        // The network type goes with the id. answer is null only when no server gave one.
        Restricted<com.github.shadowsocks.database.Profile> answer = request(servers, "/node",
                json("id", id, "network", NetworkInfo.getNetworkType(context)),
                new TypeToken<Restricted<com.github.shadowsocks.database.Profile>>() {}.getType());
        if (answer == null) {
            return null;
        }
        // The restriction is appended even when result is null.
        restriction.append(answer.restriction);
        return answer.result;
    }

    // Whether the server takes a reCAPTCHA for the restriction (null if not)
    public ServerCheck checkRestriction(String[] servers, String restriction) {
        return request(servers, "/restriction", json("restriction", restriction), ServerCheck.class);
    }

    public boolean verifyRecaptcha(String[] servers, String restriction, String token) {
        // A missing or false answer reads false, and so does no server answering.
        return Boolean.TRUE.equals(request(servers, "/recaptcha", json("restriction", restriction, "token", token), Boolean.class));
    }

    // A new captcha for the restriction
    public Captcha fetchRoute(String[] servers, String restriction) {
        return request(servers, "/captcha", json("restriction", restriction), Captcha.class);
    }

    // Whether the answer solves the captcha last issued for the restriction
    public boolean verifyCaptcha(String[] servers, String restriction, String answer) {
        return Boolean.TRUE.equals(request(servers, "/captcha/check", json("restriction", restriction, "answer", answer), Boolean.class));
    }

    // The app's own ads for the device's language
    public List<CustomAd> fetchAds(Context context, String[] servers) {
        // Only the language part of the locale is sent ("en", not "en-US").
        return request(servers, "/ads", json("language", context.getResources().getConfiguration().locale.getLanguage()),
                new TypeToken<List<CustomAd>>() {}.getType());
    }

    // The page of the server's notice; whether the page needs JavaScript is appended to javaScript
    public String fetchServers(StringBuilder javaScript) {
        // Goes to the config server of Settings2; there is no servers parameter.
        Notice notice = request(Settings2.getInstance().getDefaultDnsServers(), "/notice", null, Notice.class);
        if (notice == null) {
            return null;
        }
        if (javaScript != null) {
            // Appends "true" or "false".
            javaScript.append(notice.javascript);
        }
        return notice.url;
    }

    public Status fetchConnectionInfo(String[] servers, String token, String profileName) {
        return request(servers, "/connection", json("token", token, "profile", profileName), Status.class);
    }

    // The account token for the signed-in account (null if the server refuses it)
    public String fetchToken(String[] servers, Subscription subscription) {
        // The subscription is posted as its Gson JSON.
        return request(servers, "/token", subscription, String.class);
    }

    // The servers of the speed test
    public List<Server> fetchList(String[] servers) {
        return request(servers, "/speedtest", null, new TypeToken<List<Server>>() {}.getType());
    }

    // Reports the traffic and time of a node in use
    public boolean reportSuccess(String[] servers, NodeInfo node) {
        // The fields of NodeInfo are sent as the body.
        return Boolean.TRUE.equals(request(servers, "/report", node, Boolean.class));
    }

    // The server's key (a serialized Ack, as Base64 text)
    public String fetchPublicKey(String[] servers) {
        return request(servers, "/key", null, String.class);
    }

    /**
     * A PC link in the region, on a node that is not one of ignored. Where the server first wants a captcha solved for
     * it, the restriction it names is appended to captchaUrl.
     */
    public ConnectionResult requestPcLink(String[] servers, String regionId, StringBuilder captchaUrl, List<NodeInfo> ignored, List<NodeInfo> recent) {
        JsonObject json = json("region", regionId);
        // The lists are serialized with Gson, so the field names of NodeInfo become keys.
        json.add("ignored", gson.toJsonTree(ignored));
        json.add("recent", gson.toJsonTree(recent));
        Restricted<ConnectionResult> answer = request(servers, "/pclink", json,
                new TypeToken<Restricted<ConnectionResult>>() {}.getType());
        if (answer == null) {
            return null;
        }
        captchaUrl.append(answer.restriction);
        return answer.result;
    }

    public RegionInfo getRegionInfo(String[] servers) {
        return request(servers, "/regions", null, RegionInfo.class);
    }

    // The answer of the first server that gives one: a GET of path, or a POST of body as JSON
    private <T> T request(String[] servers, String path, Object body, Type type) {
        if (servers == null) {
            return null;
        }
        // Servers are tried in order. An exception or a null answer moves on to the next one.
        for (String server : servers) {
            // try-with-resources closes the response on every path.
            try (Response response = newCall(server, path, body).execute()) {
                T result = read(response, type);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Call newCall(String server, String path, Object body) {
        Request.Builder builder = new Request.Builder().url(server + path);
        // No body makes a GET; a body makes a POST of its Gson JSON.
        if (body != null) {
            builder.post(RequestBody.create(JSON, gson.toJson(body)));
        }
        Call call = client.newCall(builder.build());
        // A call timeout covers the whole call, from connecting to reading the body.
        call.timeout().timeout(timeout, TimeUnit.MILLISECONDS);
        return call;
    }

    private <T> T read(Response response, Type type) throws IOException {
        // A non-2xx status or a missing body counts as no answer.
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        // A JSON null or an empty body parses to null, which request treats as no answer.
        return gson.fromJson(response.body().string(), type);
    }

    // A request body of the names and values given in turn
    private static JsonObject json(String... namesAndValues) {
        JsonObject json = new JsonObject();
        // Names and values alternate, so the count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException. Values go in as strings, so ("id", "5") sends "5" in
        // quotes.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return json;
    }

    // An answer that the server may hold back until a captcha for its restriction is solved
    private static class Restricted<T> {
        T result;
        /**
         * Starts empty, and Gson keeps it so when the server's JSON names no restriction.
         */
        String restriction = "";
    }

    private static class Notice {
        String url;
        /**
         * false when the server's JSON leaves it out.
         */
        boolean javascript;
    }
}
