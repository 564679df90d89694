package dev.lanrivik.simplenotes.noteimport.keep.conflict

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage
import java.util.UUID

/**
 * Decides what an imported note does when a local note with the same id, or the same non-blank title
 * (or, untitled, the same content), already exists.
 */
class ConflictResolver(private val notesStorage: NotesStorage) {

    sealed class Resolution {
        /** No conflict, or [ConflictStrategy.ALWAYS_CREATE]: save [note] as a new note. */
        data class Create(val note: Note) : Resolution()
        /** [ConflictStrategy.REPLACE]: save [note], which takes the existing note's id. */
        data class Replace(val note: Note) : Resolution()
        object Skip : Resolution()
    }

    fun resolve(note: Note, strategy: ConflictStrategy): Resolution {
        val existing = findExisting(note) ?: return Resolution.Create(note)
        return when (strategy) {
            ConflictStrategy.SKIP -> Resolution.Skip
            ConflictStrategy.REPLACE -> Resolution.Replace(
                note.copy(id = existing.id, folderName = note.folderName ?: existing.folderName)
            )
            ConflictStrategy.ALWAYS_CREATE ->
                Resolution.Create(if (note.id == existing.id) note.copy(id = UUID.randomUUID().toString()) else note)
        }
    }

    private fun findExisting(note: Note): Note? {
        notesStorage.loadNote(note.id)?.let { if (it.trashedAt == null) return it }
        return notesStorage.loadActiveNotes().firstOrNull {
            if (note.title.isNotBlank()) it.title == note.title
            else it.title.isBlank() && it.content == note.content &&
                it.checklistItems?.map { i -> i.text } == note.checklistItems?.map { i -> i.text }
        }
    }
}
