package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus

/**
 * Undoes a selection delete: saves the deleted notes again, moves notes back into
 * their folders, and restores deleted folders.
 *
 * @param deletedNotes notes to save again
 * @param notesToRoot notes moved back into their folder
 */
internal suspend fun undoDeleteSelection(
    deletedNotes: List<Note>,
    notesToRoot: List<Note>,
    restoredFolders: Set<String>,
    model: MainViewModel,
    localOnlyFolders: Set<String>
) {
    // 1. Save the deleted notes again
    for (note in deletedNotes) {
        model.storage.saveNote(note)
    }

    // 2. Move notes back to their folders
    for (note in notesToRoot) {
        // A note with no folder is never local-only; other notes stay unqueued for upload when
        // their folder is local-only.
        val isLocalOnly = note.folderName != null && localOnlyFolders.contains(note.folderName)
        val syncStatus = if (isLocalOnly) SyncStatus.LOCAL_ONLY else SyncStatus.PENDING
        model.storage.moveNote(note.id, note.folderName, syncStatus)
    }

    // 3. Restore folders that were deleted as part of the selection
    for (folder in restoredFolders) {
        val isLocalOnly = folder in localOnlyFolders
        // Local-only folders get their flag and are added without pending, so only synced folders
        // are queued for the server.
        if (isLocalOnly) {
            model.folderStore.setLocalOnly(folder, true)
        }
        model.folderStore.addFolder(folder, pending = !isLocalOnly)
    }
}
