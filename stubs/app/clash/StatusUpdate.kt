// Stand-in for the clash engine's profile processing status: how many of a profile's files a commit has taken in.
package app.clash

import android.os.Parcel
import android.os.Parcelable

data class StatusUpdate(val done: Int, val total: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(done)
        dest.writeInt(total)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StatusUpdate> {
        override fun createFromParcel(parcel: Parcel) = StatusUpdate(parcel.readInt(), parcel.readInt())
        override fun newArray(size: Int) = arrayOfNulls<StatusUpdate>(size)
    }
}
