package com.facebook.share.c;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the share SDK's content base class (renamed, not served under this name): it keeps the content's
 * link and writes it to a Parcel.
 */
public abstract class d_2<P extends d_2<P, E>, E> implements Parcelable {

    private final Uri contentUrl;

    protected d_2(Parcel parcel) {
        this.contentUrl = parcel.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the link is written; the SDK's ShareContent also parcels people ids, place, page,
        // ref and hashtag.
        parcel.writeParcelable(contentUrl, 0);
    }
}
