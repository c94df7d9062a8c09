// Stand-in for the clash engine's profile manager interface and its binder protocol (the codes that
// IProfileManagerProxy sends and ProfileManagerStub serves).
package com.github.kr328.clash.service.remote

import app.clash.StatusUpdate
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

interface ProfileManager {
    /** A new pending profile; its files go into the pending directory until commit. */
    suspend fun create(type: Profile.Type, name: String, source: String): UUID

    /** Edits a profile: an imported one gets a pending copy of its row and files first. */
    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long)

    /** A pending copy of an imported profile under a new uuid. */
    suspend fun clone(uuid: UUID): UUID

    /** Takes a pending profile's files and row in as the imported profile. */
    suspend fun commit(uuid: UUID, progress: ProfileProcessing?)
    suspend fun delete(uuid: UUID)
    suspend fun queryActive(): Profile?
    suspend fun queryAll(): List<Profile>

    /** The imported profile, else the pending one. */
    suspend fun queryByUUID(uuid: UUID): Profile?

    /** Drops a pending edit. */
    suspend fun release(uuid: UUID)

    /** Processes an imported profile again, through a pending copy. */
    suspend fun update(uuid: UUID)
    suspend fun setActive(profile: Profile)
}

interface ProfileProcessing {
    fun updateStatus(status: StatusUpdate)
}

object ProfileManagerCodes {
    const val Descriptor = "com.github.kr328.clash.service.remote.IProfileManager"
    const val Create = 1
    const val Patch = 2
    const val Clone = 3
    const val Commit = 4
    const val Delete = 5
    const val Active = 6
    const val Profiles = 7
    const val QueryByUUID = 8
    const val Release = 9
    const val Update = 10
    const val SetActive = 11
}
