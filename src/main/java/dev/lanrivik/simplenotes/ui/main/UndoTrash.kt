package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

/**
 * Undoes a trash operation by saving the notes again.
 */
internal suspend fun undoTrash(
    notes: List<Note>,
    model: MainViewModel
) {
    // Saving each note again restores it; an empty list does nothing.
    for (note in notes) {
        model.storage.saveNote(note)
    }
}
