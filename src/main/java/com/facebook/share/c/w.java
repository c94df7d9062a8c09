/*
 * A parcelable content object that carries two strings, an s item and a v item. The superclass d_2
 * writes and reads its part first. The fields follow in the order s, t, u, v, and the Parcel
 * constructor reads them back in that same order.
 */
package com.facebook.share.c;

import android.os.Parcel;
import android.os.Parcelable;

public final class w extends d_2<w, Object> implements Parcelable {
    public static final Parcelable.Creator<w> CREATOR = new Parcelable.Creator<w>() {
        @Override
        public w createFromParcel(Parcel parcel) {
            return new w(parcel);
        }

        @Override
        public w[] newArray(int i) {
            return new w[i];
        }
    };
    private final s u;
    private final String t;
    private final String s;
    private final v v;

    @Override
    public int describeContents() {
        return 0;
    }

    public s j() {
        return this.u;
    }

    public String i() {
        return this.t;
    }

    public String h() {
        return this.s;
    }

    public v k() {
        return this.v;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.s);
        parcel.writeString(this.t);
        parcel.writeParcelable(this.u, 0);
        parcel.writeParcelable(this.v, 0);
    }

    w(Parcel parcel) {
        super(parcel);
        this.s = parcel.readString();
        this.t = parcel.readString();
        // The s item is read through its builder. If both k() and j() come back null, u is set to
        // null instead of an empty item.
        s.b readFrom = new s.b().l(parcel);
        if (readFrom.k() == null) {
            if (readFrom.j() == null) {
                readFrom = null;
            }
        }
        this.u = readFrom == null ? null : readFrom.i();
        // k() is never null after reading. A null v in the parcel still yields a v with a null
        // Uri, because h(null) returns the builder unchanged.
        this.v = new v.b().g(parcel).f();
    }
}
