package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.SyncStatus

/**
 * Applies a color (or null to reset) to all selected notes and folders.
 * @param folderNames list of folder names to update
 * @param noteIds list of note IDs to update
 * @param hex new color hex string, or null to reset to default
 */
internal suspend fun MainViewModel.applyColorToSelection(
    folderNames: List<String>,
    noteIds: List<String>,
    hex: String?,
) {
    // Apply to notes
    val notesToUpdate = _notes.value.filter { it.id in noteIds }
    // IDs not found in _notes are skipped silently.
    for (note in notesToUpdate) {
        // Each note gets its own timestamp and is marked PENDING so the color change syncs.
        val updated = note.copy(
            color = hex,
            updatedAt = System.currentTimeMillis(),
            syncStatus = SyncStatus.PENDING
        )
        storage.saveNote(updated)
    }
    // Apply to folders
    for (folderName in folderNames) {
        // hex is passed through unchanged, so null resets folders as well as notes.
        folderStore.setColor(folderName, hex)
    }
}
