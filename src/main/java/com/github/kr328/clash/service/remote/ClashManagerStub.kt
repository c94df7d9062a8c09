/*
 * Exposes a ClashManager implementation to other processes through Android Binder IPC. Each
 * interface method forwards straight to the wrapped impl. onTransact turns an incoming transaction
 * code into one of those calls: it checks the interface token, reads the arguments from the data
 * parcel in a fixed order, and writes a no-exception header and then the result into the reply.
 * The two suspending calls are passed to ParcelHelper.handle with both parcels, and that helper
 * writes their reply. The calling side must use the same codes, argument order and enum ordering.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import android.os.RemoteException
import clash.shared.core.model.types.config.Slot
import clash.shared.core.model.types.data.Configuration
import com.github.kr328.clash.service.model.Profile
import clash.shared.core.model.types.data.ProxyGroup
import clash.shared.core.model.types.data.ProxyQuery
import clash.shared.core.model.types.data.ProxySort
import clash.shared.core.model.types.data.RunningStatus
import clash.shared.core.model.types.data.State
import clash.shared.core.util.ParcelHelper

/**
 * Acts both as the Binder object handed to clients and as a ClashManager, so onTransact can call
 * its own methods, which delegate to impl.
 */
class ClashManagerStub(private val impl: ClashManager)
    : Binder(),
        ClashManager {
    companion object {
        /**
         * enforceInterface compares this token with the one the caller wrote first. Here it is the
         * package name plus ".IClashManager", for example
         * "com.github.kr328.clash.service.remote.IClashManager".
         */
        val DESCRIPTOR = ClashManagerStub::class.java.`package`!!.name + ".IClashManager"
        /**
         * Codes must match the caller's. Some names differ from the methods they serve:
         * getProxyNames maps to listGroups, and getStatus maps to getRunningStatus.
         */
        const val TRANSACTION_getState = 1
        const val TRANSACTION_getUploadTotal = 2
        const val TRANSACTION_getDownloadTotal = 3
        const val TRANSACTION_getProxyNames = 4
        const val TRANSACTION_getProxyGroup = 5
        const val TRANSACTION_getStatus = 6
        const val TRANSACTION_getProfile = 7
        const val TRANSACTION_isSelected = 8
        const val TRANSACTION_refreshGroup = 9
        const val TRANSACTION_queryProxies = 10
        const val TRANSACTION_getConfiguration = 11
        const val TRANSACTION_setConfiguration = 12
        const val TRANSACTION_resetSlot = 13
        const val TRANSACTION_setListener = 14
    }

    override fun getInterfaceDescriptor(): String? {
        return DESCRIPTOR
    }

    @Throws(RemoteException::class)
    override fun getState(): State {
        return impl.getState()
    }

    override fun getUploadTotal(): Long {
        return impl.getUploadTotal()
    }

    override fun getDownloadTotal(): Long {
        return impl.getDownloadTotal()
    }

    override fun listGroups(all: Boolean): List<String> {
        return impl.listGroups(all)
    }

    override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        return impl.getProxyGroup(name, proxySort)
    }

    @Throws(RemoteException::class)
    override fun getRunningStatus(): RunningStatus {
        return impl.getRunningStatus()
    }

    @Throws(RemoteException::class)
    override fun getProfile(): Profile {
        return impl.getProfile()
    }

    override fun isSelected(group: String, name: String): Boolean {
        return impl.isSelected(group, name)
    }

    override suspend fun refreshGroup(name: String) {
        return impl.refreshGroup(name)
    }

    override suspend fun queryProxies(type: ProxyQuery.Type, query: String) {
        return impl.queryProxies(type, query)
    }

    override fun getConfiguration(slot: Slot): Configuration {
        return impl.getConfiguration(slot)
    }

    override fun setConfiguration(slot: Slot, configuration: Configuration) {
        impl.setConfiguration(slot, configuration)
    }

    @Throws(RemoteException::class)
    override fun resetSlot(slot: Slot) {
        impl.resetSlot(slot)
    }

    @Throws(RemoteException::class)
    override fun setListener(listener: ClashListener?) {
        impl.setListener(listener)
    }

    @Throws(RemoteException::class)
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Every branch returns false when there is no reply parcel. Each branch also checks the
        // interface token before reading any argument.
        when (code) {
            TRANSACTION_getState -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val state = this.getState()
                reply.writeNoException()
                // The no-exception header must come before the payload, because the reading side
                // checks it first.
                state.writeToParcel(reply, 0)
                return true
            }
            TRANSACTION_getUploadTotal -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val total = this.getUploadTotal()
                reply.writeNoException()
                reply.writeLong(total)
                return true
            }
            TRANSACTION_getDownloadTotal -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val total = this.getDownloadTotal()
                reply.writeNoException()
                reply.writeLong(total)
                return true
            }
            TRANSACTION_getProxyNames -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                // The boolean arrives as an int. Any non-zero value means true.
                val showAll = data.readInt() != 0
                val names = this.listGroups(showAll)
                reply.writeNoException()
                // The count comes first so the reader knows how many strings follow. An empty list
                // writes only 0.
                reply.writeInt(names.size)
                names.forEach { reply.writeString(it) }
                return true
            }
            TRANSACTION_getProxyGroup -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val name = data.readString()!!
                // The group name is read first and then the sort as an enum ordinal. For example,
                // 0 selects the first ProxySort constant, so both sides need the same enum order.
                val proxies = this.getProxyGroup(name, ProxySort.values()[data.readInt()])
                reply.writeNoException()
                proxies.writeToParcel(reply, 0)
                return true
            }
            TRANSACTION_getStatus -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val status = this.getRunningStatus()
                reply.writeNoException()
                status.writeToParcel(reply, 0)
                return true
            }
            TRANSACTION_getProfile -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val profile = this.getProfile()
                reply.writeNoException()
                profile.writeToParcel(reply, 0)
                return true
            }
            TRANSACTION_isSelected -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val name = data.readString()!!
                val proxy = data.readString()!!
                // The first string is the group and the second is the proxy name, in the order the
                // caller wrote them.
                val selected = this.isSelected(name, proxy)
                reply.writeNoException()
                // Encoded as 1 or 0 to match the int-based boolean read used for requests.
                reply.writeInt(if (selected) 1 else 0)
                return true
            }
            TRANSACTION_refreshGroup -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                val name = data.readString()!!
                // The suspending call runs inside the helper, which then completes the reply
                ParcelHelper.handle(data, reply) {
                    // Runs inside the helper's block, and the reply header is written only after
                    // the suspending refresh returns.
                    this@ClashManagerStub.refreshGroup(name)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_queryProxies -> {
                reply ?: return false
                data.enforceInterface(DESCRIPTOR)
                // The query type ordinal comes before the query string, so the caller must write
                // them in that order.
                val type = ProxyQuery.Type.values()[data.readInt()]
                val query = data.readString()!!
                ParcelHelper.handle(data, reply) {
                    this@ClashManagerStub.queryProxies(type, query)
                    it.writeNoException()
                }
                return true
            }
            TRANSACTION_getConfiguration -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val configuration =
                    getConfiguration(Slot.values()[data.readInt()])
                reply.writeNoException()
                configuration.writeToParcel(reply, 0)
                return true
            }
            TRANSACTION_setConfiguration -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                val slot = Slot.values()[data.readInt()]
                // The configuration is read from the data parcel right after the slot ordinal,
                // using its CREATOR.
                val config = Configuration.CREATOR.createFromParcel(data)!!

                setConfiguration(slot, config)
                // A set call has nothing to return, so the reply holds only the header.
                reply.writeNoException()
                return true
            }
            TRANSACTION_resetSlot -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                // Like setConfiguration, the reply carries only the no-exception header once the
                // reset returns.
                resetSlot(Slot.values()[data.readInt()])
                reply.writeNoException()
                return true
            }
            TRANSACTION_setListener -> {
                reply ?: return false

                data.enforceInterface(DESCRIPTOR)

                // A non-zero flag means a listener binder follows
                val listener = if (data.readInt() != 0) {
                    // The remote binder is wrapped as a ClashListener, so later callbacks reach
                    // the client process.
                    data.readStrongBinder()!!.asInterface(ClashListener::class)
                } else null

                // A zero flag passes null, which the impl receives as a request with no listener.
                setListener(listener)
                reply.writeNoException()
                return true
            }
        }

        // Codes not listed above are left to Binder's default handling, which also answers the
        // framework's own transaction codes.
        return super.onTransact(code, data, reply, flags)
    }
}
