package com.facebook.share.c;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the share SDK's media base class (renamed, not served under this name): it keeps the media's
 * parameters and writes them to a Parcel.
 */
public abstract class g_2 implements Parcelable {

    private final Bundle params;

    protected g_2(a<?, ?> builder) {
        this.params = new Bundle(builder.params);
    }

    protected g_2(Parcel parcel) {
        this.params = parcel.readBundle(g_2.class.getClassLoader());
    }

    public abstract b a();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(params);
    }

    public enum b {
        PHOTO,
        VIDEO
    }

    public abstract static class a<M extends g_2, B extends a<M, B>> {

        private final Bundle params = new Bundle();

        @SuppressWarnings("unchecked")
        public B b(M media) {
            if (media != null) {
                params.putAll(((g_2) media).params);
            }
            return (B) this;
        }
    }
}
