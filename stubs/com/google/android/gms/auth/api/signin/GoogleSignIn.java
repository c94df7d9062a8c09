package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

/**
 * Stand-in for Play services' GoogleSignIn (outside code; sign-in is a plain stand-in here, with no sign-in service).
 * The answer to the sign-in intent carries the chosen account under {@link #EXTRA_ACCOUNT} (a test makes it); that
 * account becomes the last signed-in one, kept in the app's preferences until sign-out.
 */
public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    // Status code of a sign-in that ended without an account (cancelled)
    private static final int SIGN_IN_CANCELLED = 12501;

    // The application context of the last client, where the signed-in account is kept
    private static Context storage;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        storage = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).getString("account", null);
        return json == null ? null : new Gson().fromJson(json, GoogleSignInAccount.class);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        // Kept only if getClient ran in this process; Play services remembers the account
        // regardless.
        if (storage != null) {
            store(storage, account);
        }
        return Tasks.forResult(account);
    }

    static void store(Context context, GoogleSignInAccount account) {
        context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit()
                .putString("account", account == null ? null : new Gson().toJson(account)).apply();
    }
}
