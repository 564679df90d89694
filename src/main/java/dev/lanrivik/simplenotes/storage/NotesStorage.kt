/*
 * Keeps each note as its own JSON file named by id. Every read and write is guarded by one lock
 * shared by all NotesStorage instances. Unreadable files are logged and treated as missing, so
 * listings skip them instead of failing.
 */
package dev.lanrivik.simplenotes.storage

import android.content.Context
import com.google.gson.Gson
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.utils.Logger
import java.io.File

/** Notes as one JSON file each (`files/notes/<id>.json`), trashed ones included. */
class NotesStorage(context: Context) {
    private val dir = File(context.applicationContext.filesDir, "notes").apply { mkdirs() }
    private val gson = Gson()

    private fun fileOf(id: String) = File(dir, "$id.json")

    /**
     * The note is written to a .tmp file and renamed over the real one, so readers do not meet a
     * half-written note.
     */
    fun saveNote(note: Note) = synchronized(LOCK) {
        val tmp = File(dir, "${note.id}.json.tmp")
        tmp.writeText(gson.toJson(note))
        tmp.renameTo(fileOf(note.id))
        Unit
    }

    fun loadNote(id: String): Note? = synchronized(LOCK) { read(fileOf(id)) }

    fun loadAllNotes(includeTrash: Boolean = false): List<Note> = synchronized(LOCK) {
        (dir.listFiles { f -> f.name.endsWith(".json") } ?: emptyArray())
            .mapNotNull { read(it) }
            .filter { includeTrash || it.trashedAt == null }
    }

    fun loadActiveNotes(): List<Note> = loadAllNotes(includeTrash = false)

    fun deleteNote(id: String): Boolean = synchronized(LOCK) { fileOf(id).delete() }

    /**
     * Calling saveNote while holding the lock works because JVM monitors are reentrant for the
     * same thread.
     */
    fun moveNote(id: String, folder: String?, syncStatus: SyncStatus = SyncStatus.PENDING) = synchronized(LOCK) {
        val note = read(fileOf(id)) ?: return@synchronized
        saveNote(note.copy(folderName = folder, syncStatus = syncStatus, updatedAt = System.currentTimeMillis()))
    }

    private fun read(file: File): Note? {
        if (!file.exists()) return null
        return try {
            gson.fromJson(file.readText(), Note::class.java)
        } catch (e: Exception) {
            Logger.w(TAG, "Unreadable note file ${file.name}: ${e.message}")
            null
        }
    }

    private companion object {
        const val TAG = "NotesStorage"
        val LOCK = Any()
    }
}
