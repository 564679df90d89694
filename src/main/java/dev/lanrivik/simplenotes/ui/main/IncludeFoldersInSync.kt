package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.sync.WebDavSyncService

/**
 * Includes the given folders in sync: registers the folders, turns their
 * local-only notes into pending ones, cancels pending server deletions for
 * their notes, reloads the notes and then triggers a sync (or queues it when
 * the server is not reachable).
 */
internal class IncludeFoldersInSync(
    private val model: MainViewModel,
    private val folderNames: Set<String>
) {

    suspend fun execute() {
        // 0. Register the folders in the folder store.
        folderNames.forEach { folder -> model.folderStore.touch(folder) }

        // 1. Collect the IDs of all notes in these folders
        val noteIds = mutableListOf<String>()

        // 2. Update notes: local-only notes in these folders re-enter the sync pipeline as PENDING
        val allNotes = model.storage.loadAllNotes()
        // Each note is checked against the folder set by exact name match.
        allNotes.forEach { note ->
            if (note.folderName in folderNames) {
                // Every note in the folders is collected, whatever its status, so deletion entries
                // are cancelled for already-synced notes too.
                noteIds.add(note.id)
                // Only LOCAL_ONLY notes change status; notes with any other status keep theirs.
                if (note.syncStatus == SyncStatus.LOCAL_ONLY) {
                    model.storage.saveNote(note.copy(syncStatus = SyncStatus.PENDING))
                }
            }
        }

        // 3. Cancel any pending server-deletion entries for these notes,
        // skipped when there are no IDs to cancel.
        if (noteIds.isNotEmpty()) {
            model.pendingServerDeletions.remove(noteIds)
        }

        // 4. Reload UI.
        model.loadNotesAsync(true)

        // 5. Reachability-aware feedback + sync trigger:
        //    erreichbar → vollständiger manueller Sync; sonst → Info-Snackbar + On-Save-Sync.
        val webdavService = WebDavSyncService(model.getApplication())
        // Any exception from the reachability check counts as unreachable, so this step falls back
        // to the queued path instead of failing.
        val reachable = try {
            webdavService.isServerReachable()
        } catch (_: Exception) {
            false
        }
        if (reachable) {
            model.triggerManualSync("folder-include")
        } else {
            SyncStateManager.showInfo(
                model.getString(
                    R.string.snackbar_folder_sync_queued
                )
            )
            // The status changes from step 2 are already saved before either branch runs.
            model.triggerOnSaveSync()
        }
    }
}
