// Stand-ins for the clash engine's data models that ClashManager returns over its binder: each Parcelable writes its
// fields in order and reads them back through CREATOR. Enum order is part of the protocol (enums travel as ordinals).
package clash.shared.core.model.types.data

import android.os.Parcel
import android.os.Parcelable

/** Whether the clash tunnel runs. */
data class State(val running: Boolean) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(if (running) 1 else 0)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<State> {
        override fun createFromParcel(parcel: Parcel) = State(parcel.readInt() != 0)
        override fun newArray(size: Int) = arrayOfNulls<State>(size)
    }
}

/** When the clash tunnel started (elapsed realtime), 0 while it is stopped. */
data class RunningStatus(val startTime: Long) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(startTime)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RunningStatus> {
        override fun createFromParcel(parcel: Parcel) = RunningStatus(parcel.readLong())
        override fun newArray(size: Int) = arrayOfNulls<RunningStatus>(size)
    }
}

/** The configuration text kept in one slot. */
data class Configuration(val content: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(content)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Configuration> {
        override fun createFromParcel(parcel: Parcel) = Configuration(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<Configuration>(size)
    }
}

/** A proxy group of the active profile: its proxies and the one in use now. */
data class ProxyGroup(val name: String, val proxies: List<String>, val now: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeStringList(proxies)
        dest.writeString(now)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProxyGroup> {
        override fun createFromParcel(parcel: Parcel) =
            ProxyGroup(parcel.readString()!!, parcel.createStringArrayList()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ProxyGroup>(size)
    }
}

/** The order of a group's proxies: as the profile lists them, or by name. */
enum class ProxySort { Default, Title }

object ProxyQuery {
    /** What a query's text names: a group, or a proxy (every group that holds it). */
    enum class Type { Group, Proxy }
}
