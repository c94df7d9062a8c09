/*
 * Holds account and sign-in fields that Gson fills from JSON using the @SerializedName keys,
 * exposed through read-only getters with no setters.
 */
package app.model.account;

import com.google.gson.annotations.SerializedName;

public class AccountCredentials {

    @SerializedName("token")
    String token;

    @SerializedName("gpIdToken")
    String gpIdToken;

    @SerializedName("gpId")
    String gpId;

    @SerializedName("gpServerAuthCode")
    String gpServerAuthCode;

    /**
     * The JSON key differs from the field name, and a missing boolean key leaves the field false.
     */
    @SerializedName("gpIsExpired")
    boolean gpExpired;

    @SerializedName("removeAd")
    boolean removeAd;

    public String getGpId() {
        return gpId;
    }

    public String getGpIdToken() {
        return gpIdToken;
    }

    public String getGpServerAuthCode() {
        return gpServerAuthCode;
    }

    public String getToken() {
        return token;
    }

    public boolean isGpExpired() {
        return gpExpired;
    }

    public boolean isRemoveAd() {
        return removeAd;
    }
}
