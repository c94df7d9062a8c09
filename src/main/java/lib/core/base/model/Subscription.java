package lib.core.base.model;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The signed-in account that the app asks the config server a token for (ConfigClient.fetchToken). */
public class Subscription {

    /**
     * Gson can fill these fields without the constructor, as ConfigClientTest does with only an
     * id, so any of them may be null.
     */
    String id;
    String email;
    String displayName;
    String photoUrl;
    String idToken;

    public Subscription(GoogleSignInAccount account) {
        setAccount(account);
    }

    // Takes the account's details (a later sign-in of the same or another account)
    public void setAccount(GoogleSignInAccount account) {
        id = account.getId();
        email = account.getEmail();
        displayName = account.getDisplayName();
        // The account's photo is a Uri that can be null; it is kept as a string, or as null.
        photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        idToken = account.getIdToken();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
