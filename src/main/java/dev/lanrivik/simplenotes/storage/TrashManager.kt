package dev.lanrivik.simplenotes.storage

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import java.util.concurrent.TimeUnit

/** The trash: notes with `trashedAt` set. */
class TrashManager(private val storage: NotesStorage) {

    /** Moves the notes to the trash and returns them as they were, for an undo. */
    fun moveToTrash(notes: List<Note>): List<Note> {
        val now = System.currentTimeMillis()
        notes.forEach { storage.saveNote(it.copy(trashedAt = now)) }
        return notes
    }

    /** Trashed notes, most recently trashed first. */
    fun loadTrashedNotes(): List<Note> =
        storage.loadAllNotes(includeTrash = true).filter { it.trashedAt != null }.sortedByDescending { it.trashedAt }

    /** Takes a note out of the trash; one the server had deleted is uploaded again. */
    fun restore(note: Note) {
        val status = if (note.syncStatus == SyncStatus.DELETED_ON_SERVER) SyncStatus.PENDING else note.syncStatus
        storage.saveNote(note.copy(trashedAt = null, syncStatus = status, updatedAt = System.currentTimeMillis()))
    }

    fun deleteForever(note: Note): Boolean = storage.deleteNote(note.id)

    fun emptyTrash(): List<Note> = loadTrashedNotes().onEach { storage.deleteNote(it.id) }

    /** Whole days until a trashed note reaches [RETENTION_DAYS]. */
    fun daysLeft(note: Note, now: Long = System.currentTimeMillis()): Int {
        val trashedAt = note.trashedAt ?: return RETENTION_DAYS
        return (RETENTION_DAYS - TimeUnit.MILLISECONDS.toDays(now - trashedAt).toInt()).coerceAtLeast(0)
    }

    companion object {
        const val RETENTION_DAYS = 30
    }
}
