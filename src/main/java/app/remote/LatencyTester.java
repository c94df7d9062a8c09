/*
 * Measures how long one HTTP request takes through the current proxy profile and keeps the result
 * in status and latency fields that the getters read. test does the work, and testDefault and
 * testWithHost only fix a 5000 ms timeout and choose the target. The fields are plain
 * unsynchronized instance state.
 */
package app.remote;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.preference.DataStore;

import app.settings.StringDecoder;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import kotlin.Pair;

public class LatencyTester {

    public static final String STATUS_TESTING = StringDecoder.decode("");
    public static final String STATUS_FAILED = StringDecoder.decode("");
    public static final String STATUS_OK = StringDecoder.decode("");

    private String status = StringDecoder.decode("");
    /**
     * Keeps its last successful value after a failed test; only reset returns it to -1.
     */
    private long latency = -1L;//Unknown


    /**
     * Uses the long variant from API 24 on and the int variant before it; both give -1 when the
     * length is unknown.
     */
    private long getContentLength(URLConnection c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return c.getContentLengthLong();
        } else {
            return c.getContentLength();
        }
    }

    /**
     * Gets test latency in millisec
     *
     * @return latency or -1 (unknown)
     */
    public long getLatency() {
        return latency;
    }

    /**
     * Gets test status
     *
     * @return current status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Reset latency and status
     */
    public void reset() {
        status = STATUS_FAILED;
        latency = -1;
    }


    /**
     * Test latency with 5s timeout
     *
     * @return test status
     */
    public String testDefault() {
        return test(5000, null);
    }

    /**
     * Test latency
     *
     * @param timeout timeout
     * @return test status
     */
    public String test(int timeout, String pingHost) {
        Pair<Profile, Profile> pair = Core.INSTANCE.getCurrentProfile();

        // With no current profile the status is returned unchanged.
        if(pair == null ) {
            return status;
        }
        Profile profile = pair.getFirst();
        if(profile == null) {
            return status;
        }
        HttpURLConnection c = null;
        try {
            status = STATUS_TESTING;
            String template = StringDecoder.decode(profile.getRoute().equals(StringDecoder.decode("")) ? "" : "");
            // A non-empty pingHost replaces the route-based default.
            String pingUrl = (TextUtils.isEmpty(pingHost) ? template : pingHost);

            URL url = new URL(StringDecoder.decode(""), pingUrl, StringDecoder.decode(""));
            // Goes through the SOCKS proxy at the DataStore address unless the service mode
            // matches the decoded value, which uses a direct connection.
            if(!DataStore.INSTANCE.getServiceMode().equals(StringDecoder.decode(""))) {
                c = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.SOCKS, DataStore.INSTANCE.getProxyAddress()));
            } else {
                c = (HttpURLConnection) url.openConnection();
            }
            if (c == null) {
                return status;
            }
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            // Redirects are not followed, so a 3xx response counts as failure.
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            // Timing starts before connect, so latency includes connection setup.
            final long t = SystemClock.elapsedRealtime();
            c.connect();
            final int response = c.getResponseCode();
            // && binds tighter than ||, so success is a 204, or a 200 with zero content length; a
            // 200 of unknown length (-1) fails.
            if (response == 204 || response == 200 && getContentLength(c) == 0) {
                latency = SystemClock.elapsedRealtime() - t;
                return status = STATUS_OK;
            } else {
                return status = STATUS_FAILED;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return status = STATUS_FAILED;
    }

    public String testWithHost(String host) {
        return test(5000, host);
    }
}
