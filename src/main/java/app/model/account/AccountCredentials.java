package app.model.account;

import e.g.c.w.c_2;

public class AccountCredentials {

    @c_2("token")
    String token;

    @c_2("gpIdToken")
    String gpIdToken;

    @c_2("gpId")
    String gpId;

    @c_2("gpServerAuthCode")
    String gpServerAuthCode;

    @c_2("gpIsExpired")
    boolean gpExpired;

    @c_2("removeAd")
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
