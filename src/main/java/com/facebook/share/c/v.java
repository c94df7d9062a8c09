/*
 * A parcelable media item that holds one Uri. It is built through the nested builder b, or rebuilt
 * from a Parcel. In both cases the superclass g_2 handles its own fields first, then this class
 * handles the Uri, so the write and read orders must stay matched. a() reports the VIDEO kind.
 */
package com.facebook.share.c;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class v extends g_2 {
    public static final Parcelable.Creator<v> CREATOR = new Parcelable.Creator<v>() {
        @Override
        public v createFromParcel(Parcel parcel) {
            return new v(parcel);
        }

        @Override
        public v[] newArray(int i) {
            return new v[i];
        }
    };
    private final Uri b_3;

    public static final class b extends g_2.a<v, v.b> {
        private Uri b;

        public v f() {
            return new v(this);
        }

        /**
         * Reads one nested v from the parcel and copies it into this builder. If the parcel held
         * null, h leaves the builder unchanged, and f() then builds a v whose Uri is null.
         */
        v.b g(Parcel parcel) {
            return h((v) parcel.readParcelable(v.class.getClassLoader()));
        }

        public v.b h(v video) {
            if (video == null) {
                return this;
            }
            // Copies the superclass fields first, then the Uri through i.
            super.b(video);
            return i(video.c());
        }

        public v.b i(Uri uri) {
            this.b = uri;
            return this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public g_2.b a() {
        return g_2.b.VIDEO;
    }

    public Uri c() {
        return this.b_3;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Written after the superclass data, so the Parcel constructor must read the Uri last.
        parcel.writeParcelable(this.b_3, 0);
    }

    v(Parcel parcel) {
        super(parcel);
        this.b_3 = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
    }

    private v(v.b builder) {
        super(builder);
        this.b_3 = builder.b;
    }
}
