package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.sync.PendingServerDeletions

/**
 * Moves all notes that belong to [oldName] into [newName], then renames the folder itself.
 */
internal suspend fun MainViewModel.renameFolderNotes(oldName: String, newName: String, localOnly: Boolean) {
    // Notes are picked from the in-memory list before any moves begin.
    val affectedNotes = _notes.value.filter { it.folderName == oldName }
    for (note in affectedNotes) {
        // Local-only renames mark notes LOCAL_ONLY so they are never queued for sync.
        val syncStatus = if (localOnly) SyncStatus.LOCAL_ONLY else SyncStatus.PENDING
        storage.moveNote(note.id, newName, syncStatus)

        // Queue old server path for deletion (only for synced notes)
        if (!localOnly && note.syncStatus != SyncStatus.LOCAL_ONLY) {
            // Notes already LOCAL_ONLY never had a server copy under the old path.
            pendingServerDeletions.add(listOf(PendingServerDeletions.PendingDeletion(note.id, oldName, true)))
        }
    }
    // The folder is renamed only after every note has moved. If a move throws, the old name stays.
    folderStore.rename(oldName, newName)
}
