/*
 * Implements ProfileManager on the client side of a binder connection by turning each suspend call
 * into one transaction on the held IBinder. Every method follows the same path: it obtains request
 * and reply Parcels, writes the interface token, and writes its arguments in a fixed order. It
 * then suspends in awaitTransact with an operation code and calls readException, so a failure
 * raised remotely is rethrown here, before reading any result. Both Parcels are recycled in
 * finally, on success or on exception, and the write order and codes must match what the receiving
 * side reads, since a Parcel carries no field names.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.util.awaitTransact
import java.util.UUID

class IProfileManagerProxy(
    val remote: IBinder,
) : ProfileManager {
    override suspend fun create(type: Profile.Type, name: String, source: String): UUID {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            // The enum is sent by its ordinal, so reordering the Profile.Type constants changes
            // what the other side decodes: ordinal 1 maps to whichever constant is second there.
            data.writeInt(type.ordinal)
            data.writeString(name)
            data.writeString(source)

            remote.awaitTransact(ProfileManagerCodes.Create, data, reply)

            // Must run before the result is read, because it consumes the exception header at the
            // start of the reply and throws if the remote call failed, leaving the UUID unread.
            reply.readException()

            // The new profile's id comes back as a Serializable, and the cast throws
            // ClassCastException if anything else was written.
            return reply.readSerializable() as UUID
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)
            data.writeString(name)
            data.writeString(source)
            // interval goes last, after the two strings, and the receiver must read the fields in
            // this same order.
            data.writeLong(interval)

            remote.awaitTransact(ProfileManagerCodes.Patch, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun clone(uuid: UUID): UUID {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)

            remote.awaitTransact(ProfileManagerCodes.Clone, data, reply)

            reply.readException()

            // Returns the id read from the reply rather than the uuid passed in.
            return reply.readSerializable() as UUID
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun commit(uuid: UUID, progress: ProfileProcessing?) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)

            // A leading flag tells whether a progress callback binder follows
            if (progress != null) {
                data.writeInt(1)
                // The callback is wrapped in a binder so the remote side can report progress
                // through it while the commit runs.
                data.writeStrongBinder(ProfileProcessingBinders.wrap(progress))
            } else {
                data.writeInt(0)
            }

            remote.awaitTransact(ProfileManagerCodes.Commit, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun delete(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)

            remote.awaitTransact(ProfileManagerCodes.Delete, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun queryActive(): Profile? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            remote.awaitTransact(ProfileManagerCodes.Active, data, reply)

            reply.readException()

            // A nonzero int means a parcelled Profile follows it; zero means there is no active
            // profile and yields null with no further reads.
            return if (reply.readInt() != 0) Profile.CREATOR.createFromParcel(reply)!! else null
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun queryAll(): List<Profile> {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            remote.awaitTransact(ProfileManagerCodes.Profiles, data, reply)

            reply.readException()

            // The list is prefixed by its size: a count of 3 is followed by three Profiles back to
            // back, each read with CREATOR in turn.
            val size = reply.readInt()
            val list = ArrayList<Profile>(size)
            repeat(size) {
                list.add(Profile.CREATOR.createFromParcel(reply)!!)
            }

            return list
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun queryByUUID(uuid: UUID): Profile? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)

            remote.awaitTransact(ProfileManagerCodes.QueryByUUID, data, reply)

            reply.readException()

            // Uses the same presence flag as queryActive, so a zero flag returns null.
            return if (reply.readInt() != 0) Profile.CREATOR.createFromParcel(reply)!! else null
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * Like delete and update, this sends only the uuid and returns nothing beyond the exception
     * check.
     */
    override suspend fun release(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)

            remote.awaitTransact(ProfileManagerCodes.Release, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun update(uuid: UUID) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            data.writeSerializable(uuid)

            remote.awaitTransact(ProfileManagerCodes.Update, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun setActive(profile: Profile) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()

        try {
            data.writeInterfaceToken(ProfileManagerCodes.Descriptor)

            // The profile is written with flags 0 and no presence flag before it, unlike the query
            // replies, so the receiver reads it directly after the token.
            profile.writeToParcel(data, 0)

            remote.awaitTransact(ProfileManagerCodes.SetActive, data, reply)

            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
