package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.data.Slot
import com.github.kr328.clash.service.model.ClashConfig
import com.github.kr328.clash.service.model.ClashConfiguration
import com.github.kr328.clash.service.model.ClashState
import com.github.kr328.clash.service.model.Provider.ProviderType
import com.github.kr328.clash.service.model.ProxyGroup
import com.github.kr328.clash.service.model.ProxySort
import com.github.kr328.clash.service.model.VersionInfo
import com.github.kr328.util.awaitTransact

/**
 * Client side of the ClashManager binder interface. Every call writes the interface token first,
 * then its arguments in the exact order the stub reads them, so any change here must be mirrored
 * in ClashManagerStub.
 */
class ClashManagerProxy(private val remote: IBinder) : ClashManager {
    override fun getStatus(): ClashState {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getState, data, reply, 0)
            // The remote exception header must be consumed before the result. Otherwise the parcel
            // read position is wrong and a remote failure would surface as a malformed ClashState.
            reply.readException()

            return ClashState.CREATOR.createFromParcel(reply)
        } finally {
            // Both parcels are returned to the pool even when transact or unparceling throws, so
            // none of them leaks.
            data.recycle()
            reply.recycle()
        }
    }

    override fun getConfig(): ClashConfig {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getConfig, data, reply, 0)
            reply.readException()

            return ClashConfig.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getConfiguration(slot: Slot): ClashConfiguration {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // The slot goes over the wire as its ordinal, so reordering or inserting Slot
            // constants changes which slot the stub selects unless both sides are rebuilt
            // together.
            data.writeInt(slot.ordinal)
            remote.transact(ClashManagerStub.TRANSACTION_getConfiguration, data, reply, 0)
            reply.readException()

            return ClashConfiguration.CREATOR.createFromParcel(reply)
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

            // The boolean comes back as an int. Any nonzero value means selected.
            return reply.readInt() != 0
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun updateProvider(type: ProviderType, name: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // The provider type is sent as its ordinal, so ProviderType constant order is part of
            // the wire format.
            data.writeInt(type.ordinal)
            data.writeString(name)
            // This call suspends through awaitTransact instead of blocking in transact, because
            // provider updates are asynchronous on the remote side.
            asBinder().awaitTransact(ClashManagerStub.TRANSACTION_updateProvider, data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun registerCallback(listener: ClashListener?) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // Presence flag precedes the optional listener binder
            if (listener != null) {
                data.writeInt(1)
                data.writeStrongBinder(wrap(listener))
            } else {
                data.writeInt(0)
            }
            remote.transact(ClashManagerStub.TRANSACTION_registerCallback, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun setConfiguration(slot: Slot, configuration: ClashConfiguration) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeInt(slot.ordinal)
            // The configuration follows the slot integer with no length prefix, so the stub must
            // read the slot first and then unparcel exactly one ClashConfiguration.
            configuration.writeToParcel(data, 0)
            remote.transact(ClashManagerStub.TRANSACTION_setConfiguration, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getUptime(): Long {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getUptime, data, reply, 0)
            reply.readException()

            // The uptime arrives as one long, written by the stub after the exception header.
            return reply.readLong()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getVersionInfo(): VersionInfo {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getVersionInfo, data, reply, 0)
            reply.readException()

            return VersionInfo.CREATOR.createFromParcel(reply)
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun getMemoryUsage(): Long {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            remote.transact(ClashManagerStub.TRANSACTION_getMemoryUsage, data, reply, 0)
            reply.readException()

            // The memory usage arrives as one long in the same layout as getUptime.
            return reply.readLong()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun listProviders(force: Boolean): List<String> {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            // The boolean is encoded as 1 or 0 because the flag is written with writeInt.
            data.writeInt(if ( force ) 1 else 0)
            remote.transact(ClashManagerStub.TRANSACTION_listProviders, data, reply, 0)
            reply.readException()

            // The stub writes the element count before the names. A negative count would make the
            // ArrayList constructor throw before any name is read.
            val size = reply.readInt()
            val names = ArrayList<String>(size)
            repeat(size) {
                // A null string in the reply makes this throw, so the stub must never send null
                // names.
                names.add(reply.readString()!!)
            }

            return names
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun clearSlot(slot: Slot) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeInt(slot.ordinal)
            remote.transact(ClashManagerStub.TRANSACTION_clearSlot, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override suspend fun healthCheck(name: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(ClashManagerStub.DESCRIPTOR)
            data.writeString(name)
            // This call suspends through awaitTransact in the same way as updateProvider.
            asBinder().awaitTransact(ClashManagerStub.TRANSACTION_healthCheck, data, reply)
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
            // The sort order is sent as its ordinal, so ProxySort constant order must match on
            // both sides.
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
     * Exposes the underlying binder so that the suspend calls and callers transact on the same
     * remote object.
     */
    fun asBinder(): IBinder {
        return remote
    }

}
