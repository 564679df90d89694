package dev.lanrivik.simplenotes.ui.main

import android.app.Application
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.sync.buildSyncResultBanner
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.withContext

/**
 * Performs a manual sync with pre-check logic.
 *
 * Behavior:
 * 1. Check if unsynced changes exist → skip if none
 * 2. Reachability check → skip if server unreachable
 * 3. Execute sync
 * 4. Report result via SyncStateManager
 *
 * @param model the MainViewModel instance
 * @param syncService the WebDavSyncService instance
 * @param source label used in log messages
 */
internal suspend fun runManualSync(
    model: MainViewModel,
    syncService: WebDavSyncService,
    source: String
) {
    // Any exception from the checks or the sync ends in an error state instead of reaching the
    // caller.
    try {
        // Check if there are any unsynced changes locally
        val hasUnsynced = syncService.hasUnsyncedChanges()

        if (!hasUnsynced) {
            Logger.d("MainViewModel", "⏭️ $source Sync: No unsynced changes")
            // With nothing to push, notes and folders are still reloaded and the list scrolls to
            // top, matching the end state of a real sync.
            SyncStateManager.markCompleted(model.getString(R.string.toast_already_synced))
            model.loadNotes(animated = true)
            model.refreshFolders()
            model._syncCompletedScrollToTop.value = true // Always scroll to top here
            return
        }

        // Quick reachability pre-check
        val reachable = withContext(model.ioDispatcher) {
            // The quick reachability probe runs first, so an unreachable server fails fast instead
            // of inside the full sync.
            syncService.checkReachable()
        }

        if (!reachable) {
            Logger.d("MainViewModel", "⏭️ $source Sync: Server not reachable")
            SyncStateManager.markError(model.getString(R.string.snackbar_server_unreachable))
            return
        }

        // Perform sync
        val result = withContext(model.ioDispatcher) {
            syncService.performSync()
        }

        // Mark completion/error
        if (result.isSuccess) {
            // Build result-aware completion message
            val message = buildSyncResultBanner(model.getApplication<Application>(), result)
                ?: model.getString(R.string.snackbar_nothing_to_sync)
            SyncStateManager.markCompleted(message)
            model.loadNotes(animated = true)
            model.refreshFolders()

            // Scroll to top only when something was synced or deleted on the server
            if (result.syncedCount > 0 || result.deletedOnServerCount > 0) {
                model._syncCompletedScrollToTop.value = true
            }
        } else {
            SyncStateManager.markError(result.errorMessage)
        }
    } catch (e: Exception) {
        SyncStateManager.markError(e.message)
    }
}
