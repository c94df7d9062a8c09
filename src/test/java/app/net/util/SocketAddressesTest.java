/*
 * Checks that SocketAddresses splits "host:port" into an InetSocketAddress.
 */
package app.net.util;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;

import org.junit.Test;

public class SocketAddressesTest {

    @Test
    public void splitsHostAndPort() {
        InetSocketAddress address = SocketAddresses.toSocketAddress("127.0.0.1:1080");

        // A literal IP address gives a resolved address, so getAddress is not null.
        assertEquals("127.0.0.1", address.getAddress().getHostAddress());
        assertEquals(1080, address.getPort());
    }
}
