package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

/**
 * Loads a note for trash processing.
 *
 * @return The Note loaded from storage for [noteId]
 */
internal suspend fun MainViewModel.loadNoteForTrash(noteId: String): Note? {
    // The result is nullable, so callers must handle a missing note.
    return storage.loadNote(noteId)
}
