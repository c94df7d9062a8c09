/*
 * Carries only id, ID token, email, display name, photo and expiry. The SDK's account also has
 * given and family names, granted scopes and a server auth code, which this stub neither keeps nor
 * writes to its parcel.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' signed-in account (outside code; sign-in is a plain stand-in here): the account that a
 * test chose, with its ID token and its expiry.
 */
public class GoogleSignInAccount implements Parcelable {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final long expirationTimeSecs;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String photoUrl,
                               long expirationTimeSecs) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.expirationTimeSecs = expirationTimeSecs;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    // Expired from five minutes before its expiry time on.
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expirationTimeSecs - 300;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(idToken);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(photoUrl);
        dest.writeLong(expirationTimeSecs);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readLong());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
