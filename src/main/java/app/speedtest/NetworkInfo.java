package app.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the app reads about the device's networks. */
public final class NetworkInfo {

    /** Name prefixes of the interfaces that Android's tethering (Wi-Fi hotspot, USB, Bluetooth) brings up. */
    private static final String[] TETHER_PREFIXES = {"ap", "swlan", "softap", "rndis", "ncm", "bt-pan"};
    /** Name prefixes of VPN tunnels, whose addresses no other device reaches. */
    private static final String[] TUNNEL_PREFIXES = {"tun", "ppp"};

    private NetworkInfo() {
    }

    /** The type of the active network: "wifi", "mobile", "ethernet", "bluetooth", "vpn", or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "bluetooth";
            case ConnectivityManager.TYPE_VPN:
                return "vpn";
            // Every type not listed above reports "mobile".
            default:
                return "mobile";
        }
    }

    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(getNetworkType(context));
    }

    /** The SIM's operator (MCC+MNC), "" without a SIM. */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** Whether the Wi-Fi hotspot is on; Android tells this only through WifiManager's hidden isWifiApEnabled(). */
    public static boolean isHotspotEnabled(Context context) {
        try {
            // The application context is used because WifiManager taken from an activity context
            // can leak that activity on older Android.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any reflection failure, including a missing method, refused access or a null result
            // being unboxed, ends in false.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether a tethering interface (hotspot, USB, Bluetooth) is up. */
    public static boolean isTetheringActive() {
        // Counts addresses, so a tethering interface that is up without an IPv4 address does not
        // count.
        return getReservedDnsList().length > 0;
    }

    /** This device's IPv4 addresses on the networks it shares by tethering. */
    public static String[] getReservedDnsList() {
        return addresses(true);
    }

    /** This device's IPv4 addresses on the networks it is joined to (not tethering, not VPN tunnels). */
    public static String[] getDnsList() {
        return addresses(false);
    }

    private static String[] addresses(boolean tethering) {
        List<String> list = new ArrayList<>();
        try {
            // getNetworkInterfaces may return null; the resulting exception lands in the catch and
            // yields an empty array.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Tunnels are always dropped; tether interfaces are kept only when tethering is
                // asked for, all others only when it is not.
                if (!nif.isUp() || nif.isLoopback() || startsWithAny(nif.getName(), TUNNEL_PREFIXES)
                        || startsWithAny(nif.getName(), TETHER_PREFIXES) != tethering) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped.
                    if (address instanceof Inet4Address) {
                        list.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // A failure ends the scan, but addresses found before it are still returned.
            e.printStackTrace();
        }
        return list.toArray(new String[0]);
    }

    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            // A prefix match, so names such as "ap0" or "tun1" match.
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
