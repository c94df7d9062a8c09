/*
 * Parses a "host:port" string into a resolved socket address and rethrows any failure unwrapped.
 */
package app.net.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import kotlin.jvm.internal.Intrinsics;

public final class SocketAddresses {
    public final static InetSocketAddress toSocketAddress(final String address) {
        try {
            Intrinsics.checkNotNullParameter(address, "address");
            // The scheme prefix lets URL split the host from the port. With no port, getPort
            // returns -1, which InetSocketAddress rejects.
            final var url = new URL("https://" + address);
            return new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so checked exceptions escape as themselves.
        throw (T) thrown;
    }
}
