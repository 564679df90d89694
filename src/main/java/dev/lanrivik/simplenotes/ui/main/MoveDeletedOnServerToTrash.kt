package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.utils.Logger

/**
 * Moves DELETED_ON_SERVER notes that are not yet trashed to the trash.
 *
 * Notes already in the trash (trashedAt set) are skipped, so running this
 * again has no further effect on them.
 *
 * @param storage The NotesStorage used for loading and saving notes
 */
suspend fun moveDeletedOnServerToTrash(storage: NotesStorage) {
    // One timestamp for the whole batch, so every note moved in this run gets the same trashedAt.
    val now = System.currentTimeMillis()

    val allNotes = storage.loadAllNotes(includeTrash = true)
    // Skipping notes with trashedAt set keeps a rerun from overwriting their earlier trash time.
    val toMigrate = allNotes.filter {
        it.syncStatus == SyncStatus.DELETED_ON_SERVER && it.trashedAt == null
    }

    for (note in toMigrate) {
        storage.saveNote(note.copy(trashedAt = now))
    }

    if (toMigrate.isNotEmpty()) {
        Logger.d("ComposeMainActivity", "🗑️ v2.9.0 Trash migration: moved ${toMigrate.size} DELETED_ON_SERVER note(s) to trash")
    }
}
