// Stand-in for the clash engine's profile manager binder, the service side of IProfileManagerProxy: reads each
// call's arguments in the order the proxy writes them and runs it on a local ProfileManager.
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.Parcel
import clash.shared.core.util.ParcelHelper
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

class ProfileManagerStub(private val impl: ProfileManager) : Binder() {
    override fun getInterfaceDescriptor() = ProfileManagerCodes.Descriptor

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in ProfileManagerCodes.Create..ProfileManagerCodes.SetActive) {
            return super.onTransact(code, data, reply, flags)
        }
        reply ?: return false
        data.enforceInterface(ProfileManagerCodes.Descriptor)
        ParcelHelper.handle(data, reply) {
            when (code) {
                ProfileManagerCodes.Create -> {
                    val type = Profile.Type.values()[data.readInt()]
                    val uuid = impl.create(type, data.readString()!!, data.readString()!!)
                    it.writeNoException()
                    it.writeSerializable(uuid)
                }
                ProfileManagerCodes.Patch -> {
                    val uuid = data.readSerializable() as UUID
                    impl.patch(uuid, data.readString()!!, data.readString()!!, data.readLong())
                    it.writeNoException()
                }
                ProfileManagerCodes.Clone -> {
                    val uuid = impl.clone(data.readSerializable() as UUID)
                    it.writeNoException()
                    it.writeSerializable(uuid)
                }
                ProfileManagerCodes.Commit -> {
                    val uuid = data.readSerializable() as UUID
                    val progress = if (data.readInt() != 0) {
                        data.readStrongBinder()!!.asInterface(ProfileProcessing::class)
                    } else null
                    impl.commit(uuid, progress)
                    it.writeNoException()
                }
                ProfileManagerCodes.Delete -> {
                    impl.delete(data.readSerializable() as UUID)
                    it.writeNoException()
                }
                ProfileManagerCodes.Active -> writeProfile(it, impl.queryActive())
                ProfileManagerCodes.Profiles -> {
                    val profiles = impl.queryAll()
                    it.writeNoException()
                    it.writeInt(profiles.size)
                    profiles.forEach { profile -> profile.writeToParcel(it, 0) }
                }
                ProfileManagerCodes.QueryByUUID -> writeProfile(it, impl.queryByUUID(data.readSerializable() as UUID))
                ProfileManagerCodes.Release -> {
                    impl.release(data.readSerializable() as UUID)
                    it.writeNoException()
                }
                ProfileManagerCodes.Update -> {
                    impl.update(data.readSerializable() as UUID)
                    it.writeNoException()
                }
                ProfileManagerCodes.SetActive -> {
                    impl.setActive(Profile.CREATOR.createFromParcel(data))
                    it.writeNoException()
                }
            }
        }
        return true
    }

    /** A flag, then the profile if there is one. */
    private fun writeProfile(reply: Parcel, profile: Profile?) {
        reply.writeNoException()
        if (profile != null) {
            reply.writeInt(1)
            profile.writeToParcel(reply, 0)
        } else {
            reply.writeInt(0)
        }
    }
}
