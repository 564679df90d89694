package dev.lanrivik.simplenotes.sync

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/** Server copies to remove at the next sync: of deleted notes, or of moved ones ([PendingDeletion.isMove]). */
class PendingServerDeletions(context: Context) {
    data class PendingDeletion(
        /** The note's id, which names its file on the server. */
        val filename: String,
        /** Its folder on the server; null for the root. */
        val originalFolderPath: String?,
        val isMove: Boolean,
    )

    private val file = File(context.applicationContext.filesDir, "pending_server_deletions.json")
    private val gson = Gson()

    fun getAll(): List<PendingDeletion> = synchronized(LOCK) {
        if (!file.exists()) return emptyList()
        try {
            gson.fromJson<List<PendingDeletion>>(file.readText(), object : TypeToken<List<PendingDeletion>>() {}.type)
        } catch (e: Exception) {
            null
        } ?: emptyList()
    }

    fun add(deletions: List<PendingDeletion>) = synchronized(LOCK) {
        file.writeText(gson.toJson((getAll() + deletions).distinct()))
    }

    fun remove(filenames: List<String>) = synchronized(LOCK) {
        file.writeText(gson.toJson(getAll().filter { it.filename !in filenames }))
    }

    private companion object {
        val LOCK = Any()
    }
}
