/*
 * Reads a note from storage by id; the result may be null.
 */
package dev.lanrivik.simplenotes.ui.editor

import dev.lanrivik.simplenotes.models.Note

    internal suspend fun NoteEditorViewModel.loadFreshNote(noteId: String):
            Note? {
        return storage.loadNote(noteId)
        }
