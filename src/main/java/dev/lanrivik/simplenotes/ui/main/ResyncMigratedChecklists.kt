package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.utils.Logger

/**
 * Re-syncs migrated checklists by marking them as PENDING and saving them.
 *
 * @param checklistsToMigrate List of checklist notes that need re-sync
 * @param storage Notes storage used for saving updated notes
 */
suspend fun resyncMigratedChecklists(
    checklistsToMigrate: List<Note>,
    storage: NotesStorage
) {
    for (checklist in checklistsToMigrate) {
        // Only syncStatus changes; the note's content and other fields stay as they were. An empty
        // list saves nothing.
        val migrated = checklist.copy(syncStatus = SyncStatus.PENDING)
        storage.saveNote(migrated)
        Logger.d("ComposeMainActivity", "   📝 Marked for re-sync: ${checklist.title}")
    }
}
