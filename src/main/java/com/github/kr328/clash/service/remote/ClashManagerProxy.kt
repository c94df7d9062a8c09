/*
 * A client-side binder proxy for the ClashManager interface: each call packs its arguments into a
 * fresh request Parcel, sends them to the remote object under a fixed transaction code, and
 * unpacks the reply. Every method keeps the same order: interface token, then arguments in a fixed
 * sequence, then the transaction, the exception header and the result. That sequence must match
 * what ClashManagerStub reads and writes for the same code. The only state is the remote IBinder,
 * which all calls share. The two suspend methods reach it through asBinder() and awaitTransact,
 * and the rest use transact with flag 0. Both parcels are recycled in finally blocks whether the
 * call returns or throws.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import clash.shared.core.model.types.config.Slot
import com.github.kr328.clash.service.model.Profile
import clash.shared.core.model.types.data.Configuration
import clash.shared.core.model.types.data.State
import clash.shared.core.model.types.data.ProxyQuery
import clash.shared.core.model.types.data.ProxyGroup
import clash.shared.core.model.types.data.ProxySort
import clash.shared.core.model.types.data.RunningStatus
import com.github.kr328.util.awaitTransact

/**
 * All methods send to the one remote handle, and the class keeps no other fields, so no state
 * carries over from one call to the next.
 */
class ClashManagerProxy(private val remote: IBinder) : ClashManager {
    override fun getState(): State {
        // The request and reply parcels come from the system pool and go back in the finally block
        // below. A Parcel must not be touched after recycle.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The interface token is written first in every method, ahead of any arguments, so the
            // receiving side sees it before the payload.
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // Flag 0 makes this a two-way call, so transact returns only after the remote side has
            // filled reply.
            remote.transact(ClashManagerStub.TRANSACTION_getState, data, reply, 0)
            // The remote exception header must be consumed before the result. Otherwise the parcel
            // read position is wrong and a remote failure would surface as a malformed State.
            reply.readException()

            // The return value is computed before the finally block runs, so the State is read out
            // before reply is recycled.
            return State.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getProfile(): Profile {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getProfile, data, reply, 0)
            reply.readException()

            return Profile.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getConfiguration(slot: Slot): Configuration {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // The slot is sent as its ordinal, so Slot constant order is part of the wire format.
            // Ordinal 0 always means the first declared constant. setConfiguration and resetSlot
            // encode the slot the same way.
            data.writeInt(slot.ordinal)
            remote.transact(ClashManagerStub.TRANSACTION_getConfiguration, data, reply, 0)
            reply.readException()

            return Configuration.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun isSelected(group: String, name: String): Boolean {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeString(group)
            data.writeString(name)
            remote.transact(ClashManagerStub.TRANSACTION_isSelected, data, reply, 0)
            reply.readException()

            // The boolean travels as an int: 0 yields false, and 1 or any other nonzero value
            // yields true.
            return reply.readInt() != 0
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun queryProxies(type: ProxyQuery.Type, name: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // The query type is sent as its ordinal, so ProxyQuery.Type constant order is part of
            // the wire format.
            data.writeInt(type.ordinal)
            data.writeString(name)
            // This call suspends through awaitTransact instead of blocking in transact, because
            // proxy queries are asynchronous on the remote side.
            asBinder().awaitTransact(ClashManagerStub.TRANSACTION_queryProxies, data, reply)
            // A failure raised on the remote side comes back to the caller here as a thrown
            // exception, after the suspended call has resumed.
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun setListener(listener: ClashListener?) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // Presence flag precedes the optional listener binder
            if (listener != null) {
                data.writeInt(1)
                // The listener is passed through wrap to get the binder that is sent. The receiver
                // has to read the flag before deciding whether a binder follows.
                data.writeStrongBinder(wrap(listener))
            } else {
                // With a null listener, only the 0 flag is sent and no binder follows it.
                data.writeInt(0)
            }
            remote.transact(ClashManagerStub.TRANSACTION_setListener, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun setConfiguration(slot: Slot, configuration: Configuration) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeInt(slot.ordinal)
            // The configuration follows the slot integer with no length prefix, so the stub must
            // read the slot first and then unparcel exactly one Configuration.
            configuration.writeToParcel(data, 0)
            remote.transact(ClashManagerStub.TRANSACTION_setConfiguration, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getUploadTotal(): Long {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getUploadTotal, data, reply, 0)
            reply.readException()

            // The upload total arrives as one long, written by the stub after the exception header.
            return reply.readLong()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getRunningStatus(): RunningStatus {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // This method uses the getStatus transaction code. A RunningStatus must follow the
            // exception header directly in the reply.
            remote.transact(ClashManagerStub.TRANSACTION_getStatus, data, reply, 0)
            reply.readException()

            return RunningStatus.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getDownloadTotal(): Long {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getDownloadTotal, data, reply, 0)
            reply.readException()

            // The download total arrives as one long in the same layout as getUploadTotal.
            return reply.readLong()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun listGroups(force: Boolean): List<String> {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // force is encoded as 1 for true and 0 for false.
            data.writeInt(if ( force ) 1 else 0)
            // The group names are fetched under the getProxyNames transaction code.
            remote.transact(ClashManagerStub.TRANSACTION_getProxyNames, data, reply, 0)
            reply.readException()

            // The reply holds a count followed by that many strings. For example, a count of 3
            // reads three strings in order, and a count of 0 returns an empty list.
            val size = reply.readInt()
            val names = ArrayList<String>(size)
            repeat(size) {
                // A null string in the reply makes the !! throw NullPointerException, and the
                // finally block still recycles both parcels.
                names.add(reply.readString()!!)
            }

            return names
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun resetSlot(slot: Slot) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // Only the slot ordinal is sent, and nothing is read back beyond the exception header.
            data.writeInt(slot.ordinal)
            remote.transact(ClashManagerStub.TRANSACTION_resetSlot, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun refreshGroup(name: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeString(name)
            // This call suspends through awaitTransact in the same way as queryProxies.
            asBinder().awaitTransact(ClashManagerStub.TRANSACTION_refreshGroup, data, reply)
            // Nothing is read after the exception header, so this call either returns normally or
            // throws.
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeString(name)
            // The name is written before the sort ordinal, and ProxySort constant order is part of
            // the wire format in the same way as Slot.
            data.writeInt(proxySort.ordinal)
            remote.transact(ClashManagerStub.TRANSACTION_getProxyGroup, data, reply, 0)
            reply.readException()

            return ProxyGroup.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * This returns the same handle that was passed to the constructor. queryProxies and
     * refreshGroup send their transactions through it.
     */
    fun asBinder(): IBinder {
        return remote
    }

}
