// Stand-in for the clash engine's profile manager: keeps clash profiles (uuid, type, name, source, update interval,
// which one is active) in SQLite, and each profile's files under its uuid in the engine's directories,
// ProfileDirectories.imported once imported and ProfileDirectories.pending while pending. Every call runs on the
// engine's one worker thread and resumes its caller later.
package com.github.kr328.clash.service

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.clash.StatusUpdate
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.ProfileDirectories
import com.github.kr328.clash.service.remote.ProfileManager
import com.github.kr328.clash.service.remote.ProfileProcessing
import com.github.kr328.util.resumeLater
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

class LocalProfileManager(context: Context) : ProfileManager {
    private val context = context.applicationContext
    private val store = ProfileStore(this.context)

    override suspend fun create(type: Profile.Type, name: String, source: String): UUID = engine {
        val uuid = UUID.randomUUID()
        store.put(Profile(uuid, type, name, source, 0, false), true)
        pendingFiles(uuid).mkdirs()
        uuid
    }

    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) = engine {
        val profile = store.get(uuid, true) ?: edit(uuid)
        store.put(profile.copy(name = name, source = source, interval = interval), true)
    }

    override suspend fun clone(uuid: UUID): UUID = engine {
        val profile = importedProfile(uuid).copy(uuid = UUID.randomUUID(), active = false)
        importedFiles(uuid).takeIf { it.exists() }?.copyRecursively(pendingFiles(profile.uuid), true)
        store.put(profile, true)
        profile.uuid
    }

    override suspend fun commit(uuid: UUID, progress: ProfileProcessing?) = engine { take(uuid, progress) }

    override suspend fun delete(uuid: UUID) = engine {
        drop(uuid)
        store.remove(uuid, false)
        importedFiles(uuid).deleteRecursively()
        Unit
    }

    override suspend fun queryActive() = engine { store.active() }

    override suspend fun queryAll() = engine { store.all() }

    override suspend fun queryByUUID(uuid: UUID) = engine { store.get(uuid, false) ?: store.get(uuid, true) }

    override suspend fun release(uuid: UUID) = engine { drop(uuid) }

    override suspend fun update(uuid: UUID) = engine {
        store.put(edit(uuid), true)
        take(uuid, null)
    }

    override suspend fun setActive(profile: Profile) = engine {
        store.setActive(importedProfile(profile.uuid).uuid)
    }

    private suspend fun <T> engine(block: () -> T): T = resumeLater(worker, block)

    private fun pendingFiles(uuid: UUID) = File(ProfileDirectories.pending(context), uuid.toString())

    private fun importedFiles(uuid: UUID) = File(ProfileDirectories.imported(context), uuid.toString())

    private fun importedProfile(uuid: UUID) =
        store.get(uuid, false) ?: throw IllegalArgumentException("no profile $uuid")

    /** A pending copy of an imported profile, with its files. */
    private fun edit(uuid: UUID): Profile {
        val profile = importedProfile(uuid)
        importedFiles(uuid).takeIf { it.exists() }?.copyRecursively(pendingFiles(uuid), true)
        return profile.copy(active = false)
    }

    /** The pending profile's files and row become the imported ones; it stays active if it was. */
    private fun take(uuid: UUID, progress: ProfileProcessing?) {
        val profile = store.get(uuid, true) ?: throw IllegalArgumentException("no pending profile $uuid")
        val from = pendingFiles(uuid)
        val to = importedFiles(uuid)
        val files = from.walk().filter { it.isFile }.toList()
        to.deleteRecursively()
        files.forEachIndexed { i, file ->
            file.copyTo(File(to, file.toRelativeString(from)), true)
            progress?.updateStatus(StatusUpdate(i + 1, files.size))
        }
        store.put(profile.copy(active = store.get(uuid, false)?.active == true), false)
        drop(uuid)
    }

    private fun drop(uuid: UUID) {
        store.remove(uuid, true)
        pendingFiles(uuid).deleteRecursively()
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor {
            Thread(it, "clash-profiles").apply { isDaemon = true }
        }
    }
}

/** The profiles table: one row per profile and state (imported, pending). */
internal class ProfileStore(context: Context) : SQLiteOpenHelper(context, "clash-profiles.db", null, 1) {
    /** The engine's worker and LocalClashManager each open a store, so on a new database both may create it. */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS profiles (uuid TEXT NOT NULL, pending INTEGER NOT NULL, type INTEGER NOT NULL, " +
                "name TEXT NOT NULL, source TEXT NOT NULL, update_interval INTEGER NOT NULL, " +
                "active INTEGER NOT NULL, PRIMARY KEY (uuid, pending))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun get(uuid: UUID, pending: Boolean) =
        query("uuid = ? AND pending = ?", uuid.toString(), flag(pending)).firstOrNull()

    fun active() = query("pending = 0 AND active = 1").firstOrNull()

    fun all() = query("pending = 0")

    fun put(profile: Profile, pending: Boolean) {
        val values = ContentValues()
        values.put("uuid", profile.uuid.toString())
        values.put("pending", pending)
        values.put("type", profile.type.ordinal)
        values.put("name", profile.name)
        values.put("source", profile.source)
        values.put("update_interval", profile.interval)
        values.put("active", profile.active)
        writableDatabase.insertWithOnConflict("profiles", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun remove(uuid: UUID, pending: Boolean) {
        writableDatabase.delete("profiles", "uuid = ? AND pending = ?", arrayOf(uuid.toString(), flag(pending)))
    }

    fun setActive(uuid: UUID) {
        writableDatabase.execSQL("UPDATE profiles SET active = (pending = 0 AND uuid = ?)", arrayOf(uuid.toString()))
    }

    private fun flag(pending: Boolean) = if (pending) "1" else "0"

    private fun query(where: String, vararg args: String): List<Profile> =
        readableDatabase.query("profiles", null, where, args, null, null, null).use { c ->
            generateSequence {
                if (!c.moveToNext()) null else Profile(
                    UUID.fromString(c.getString(c.getColumnIndexOrThrow("uuid"))),
                    Profile.Type.values()[c.getInt(c.getColumnIndexOrThrow("type"))],
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getString(c.getColumnIndexOrThrow("source")),
                    c.getLong(c.getColumnIndexOrThrow("update_interval")),
                    c.getInt(c.getColumnIndexOrThrow("active")) != 0
                )
            }.toList()
        }
}
