/*
 * Drives the login screen through sign-in, sign-out, a refused token and an expired account,
 * answering the sign-in activity with a hand-built account. After each path it checks what the
 * settings keep: the remote DNS value, the subscription and the last signed-in account.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.common.componentes.activity.BaseFragmentActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lanratix.android.connect.LoginFragment;
import com.lanratix.android.widget.MSignInButton;
import com.lanratix.ss.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final StandInServer standIn = new StandInServer();

    // The login screen as the premium path opens it (request 1102)
    private static Activity open() {
        // A plain activity is created only to supply a context for the intent helper.
        Intent intent = BaseFragmentActivity.createIntent(Robolectric.setupActivity(Activity.class), LoginFragment.class,
                null, SimpleActionBarFragmentActivity.class);
        return Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, intent).setup().get();
    }

    private static Button button(Activity login) {
        // The screen's sign button wraps the inner button whose label and click are used here.
        return ((MSignInButton) login.findViewById(R.id.btn_sign)).getSignInButton();
    }

    // Taps the button and answers the sign-in intent with the account; returns once the screen has closed
    private static Activity signIn(String id, long expirySecs) throws InterruptedException {
        Activity login = open();
        assertEquals(login.getString(R.string.login), button(login).getText().toString());
        button(login).performClick();
        // The click starts the sign-in activity for a result; its intent is needed to deliver the
        // answer to that same request.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // Token, email and display name are all derived from id, so each test can tell its
        // accounts apart.
        GoogleSignInAccount account = new GoogleSignInAccount(id, "id-token-" + id, id + "@example.com", "Ann " + id,
                null, expirySecs);
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        Launch.waitUntil(login::isFinishing);
        return login;
    }

    private static long inAnHour() {
        // Expiry is in epoch seconds, so this is one hour from now.
        return System.currentTimeMillis() / 1000 + 3600;
    }

    @Test
    public void signingInStoresTheServersTokenAndShowsTheAccount() throws Exception {
        Activity login = signIn("user-1", inAnHour());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        GoogleSignInAccount returned = shadowOf(login).getResultIntent().getParcelableExtra("AwAYAA==");
        assertEquals("user-1", returned.getId());
        // This test takes a non-empty remote DNS value as the sign that the token was stored.
        assertFalse(Settings2.getInstance().getRemoteDns().isEmpty());
        assertEquals("Ann user-1", Settings2.getInstance().getSubscription().getDisplayName());

        Activity again = open();
        assertEquals("Ann user-1", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(again.getString(R.string.logout), button(again).getText().toString());
    }

    @Test
    public void signingOutClearsTheTokenAndTheAccount() throws Exception {
        signIn("user-2", inAnHour());
        Activity login = open();
        // Once signed in, the same button signs out, and the looper is idled so that sign-out can
        // finish the screen.
        button(login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("", Settings2.getInstance().getRemoteDns());
        assertNull(Settings2.getInstance().getSubscription());
        assertNull(GoogleSignIn.getLastSignedInAccount(login));
    }

    @Test
    public void aRefusedTokenShowsTheFailureAndSignsOut() throws Exception {
        // This is the id whose token the rule's server refuses, which must leave the settings as a
        // sign-out does and show the failure toast.
        Activity login = signIn("refused", inAnHour());
        assertEquals(login.getString(R.string.login_failed_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", Settings2.getInstance().getRemoteDns());
        assertNull(Settings2.getInstance().getSubscription());
        assertNull(GoogleSignIn.getLastSignedInAccount(login));
    }

    @Test
    public void anExpiredAccountClearsTheTokenAndAsksToLogIn() throws Exception {
        signIn("user-3", System.currentTimeMillis() / 1000 + 60);
        Activity login = open();
        // An expiry only 60 seconds away counts as expired when the screen opens again, unlike the
        // hour used elsewhere; the remote DNS value here is null, not the empty string that
        // sign-out leaves.
        assertNull(Settings2.getInstance().getRemoteDns());
        assertNull(Settings2.getInstance().getSubscription());
        assertEquals(login.getString(R.string.login), button(login).getText().toString());
    }
}
