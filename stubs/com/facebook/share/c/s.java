package com.facebook.share.c;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the share SDK's photo (renamed, not served under this name): a bitmap or an image address.
 */
public final class s implements Parcelable {

    public static final Parcelable.Creator<s> CREATOR = new Parcelable.Creator<s>() {
        @Override
        public s createFromParcel(Parcel parcel) {
            return new s(parcel);
        }

        @Override
        public s[] newArray(int i) {
            return new s[i];
        }
    };

    private final Bitmap bitmap;
    private final Uri imageUrl;

    s(Parcel parcel) {
        this.bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        this.imageUrl = parcel.readParcelable(Uri.class.getClassLoader());
    }

    private s(b builder) {
        this.bitmap = builder.bitmap;
        this.imageUrl = builder.imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the bitmap and address are written, while the SDK's photo also parcels a caption
        // and a user-generated flag.
        parcel.writeParcelable(bitmap, 0);
        parcel.writeParcelable(imageUrl, 0);
    }

    public static final class b {

        private Bitmap bitmap;
        private Uri imageUrl;

        public b l(Parcel parcel) {
            s photo = parcel.readParcelable(s.class.getClassLoader());
            if (photo != null) {
                this.bitmap = photo.bitmap;
                this.imageUrl = photo.imageUrl;
            }
            return this;
        }

        public Uri k() {
            return imageUrl;
        }

        public Bitmap j() {
            return bitmap;
        }

        public s i() {
            return new s(this);
        }
    }
}
