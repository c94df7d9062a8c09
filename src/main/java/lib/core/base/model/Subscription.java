package lib.core.base.model;

/** The signed-in account that the app asks the config server a token for (ConfigClient.fetchToken). */
public class Subscription {

    String id;
    String email;
    String displayName;
    String photoUrl;
    String idToken;

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
