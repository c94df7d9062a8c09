/*
 * Checks that Gson fills AccountCredentials from the server's JSON key names: token, gpId,
 * gpIsExpired and removeAd come back through their getters.
 */
package app.model.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class AccountCredentialsTest {

    @Test
    public void gsonReadsTheServerNames() {
        AccountCredentials credentials = new Gson().fromJson(
                "{\"token\":\"t1\",\"gpId\":\"g1\",\"gpIsExpired\":true,\"removeAd\":true}", AccountCredentials.class);

        assertEquals("t1", credentials.getToken());
        assertEquals("g1", credentials.getGpId());
        // The key gpIsExpired is read by isGpExpired.
        assertTrue(credentials.isGpExpired());
        assertTrue(credentials.isRemoveAd());
    }
}
