/*
 * Saves each loaded note whose id is listed, setting its pin to pin, or flipping it when pin is
 * null, with the current time and PENDING status.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.SyncStatus

internal suspend fun MainViewModel.togglePinForSelectedNotes(
    ids: List<String>,
    pin: Boolean?,
) {
    _notes.value
        .filter { it.id in ids }
        .forEach { note ->
            val updated =
                note.copy(
                    isPinned = pin ?: (note.isPinned != true),
                    updatedAt = System.currentTimeMillis(),
                    syncStatus = SyncStatus.PENDING,
                )
            storage.saveNote(updated)
        }
}
