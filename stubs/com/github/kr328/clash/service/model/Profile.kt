// Stand-in for the clash engine's profile model; ClashManager returns the active one. Type order is part of the binder
// protocol.
package com.github.kr328.clash.service.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class Profile(
    val uuid: UUID,
    val type: Type,
    val name: String,
    val source: String,
    val interval: Long,
    val active: Boolean,
) : Parcelable {
    enum class Type { File }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid.toString())
        dest.writeInt(type.ordinal)
        dest.writeString(name)
        dest.writeString(source)
        dest.writeLong(interval)
        dest.writeInt(if (active) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel) = Profile(
            UUID.fromString(parcel.readString()), Type.values()[parcel.readInt()], parcel.readString()!!,
            parcel.readString()!!, parcel.readLong(), parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<Profile>(size)
    }
}
