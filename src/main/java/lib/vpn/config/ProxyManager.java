package lib.vpn.config;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The HTTP proxy that the config names for the app's own requests ("host:port", empty for none). It becomes the
 * process's default ProxySelector, which the app's HTTP clients follow.
 */
public final class ProxyManager {
    private static final ProxyManager instance = new ProxyManager();

    /**
     * Read when the singleton is built, before any setProxy replaces the default, so an empty
     * proxy can put it back.
     */
    private final ProxySelector systemSelector = ProxySelector.getDefault();

    private ProxyManager() {
    }

    public static ProxyManager getInstance() {
        return instance;
    }

    public void setProxy(String proxy) {
        // Null or empty restores the system selector.
        if (TextUtils.isEmpty(proxy)) {
            ProxySelector.setDefault(systemSelector);
            return;
        }
        int colon = proxy.lastIndexOf(':');
        List<Proxy> proxies = Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(
                proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1)))));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI gets the same proxy.
                return proxies;
            }

            // Failures are not reported, and the next select still returns this proxy.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
