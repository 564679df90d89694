/*
 * Extends MainViewModel with one auto-sync pass, where source only labels the log lines. Every
 * path ends by updating SyncStateManager: completed, error-if-visible, or error. The note and
 * folder lists are reloaded only when the sync result reports a change. The reachability check and
 * the sync run on ioDispatcher, while hasUnsyncedChanges runs in the caller's context. Any
 * exception is caught and recorded as an error state instead of being rethrown.
 */
package dev.lanrivik.simplenotes.ui.main

import android.app.Application
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.sync.buildSyncResultBanner
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.withContext

/**
 * Runs the auto-sync sequence: hasUnsyncedChanges → isServerReachable → syncNotes →
 * loadNotes / refreshFolders.
 */
internal suspend fun MainViewModel.runAutoSync(
    syncService: WebDavSyncService,
    source: String,
) {
    try {
        // This check comes before any network call, so with nothing pending the pass completes
        // with the already-synced message and never contacts the server.
        if (!syncService.hasUnsyncedChanges()) {
            Logger.d("MainViewModel", "⏭️ Auto-sync ($source): No unsynced changes - skipping")
            SyncStateManager.markCompleted(
                getApplication<Application>().getString(R.string.toast_already_synced),
            )
            return
        }

        // Skip quietly when the server is unreachable; an error is only shown
        // if the sync state is already visible.
        val reachable = withContext(ioDispatcher) { syncService.isServerReachable() }
        if (!reachable) {
            Logger.d("MainViewModel", "⏭️ Auto-sync ($source): Server not reachable - skipping silently")
            SyncStateManager.errorIfVisible(
                getApplication<Application>().getString(R.string.snackbar_server_unreachable),
            )
            return
        }

        val result = withContext(ioDispatcher) { syncService.syncNotes() }

        // Branch order matters: a result with both synced notes and server purges takes this first
        // branch, so the purge banner appears only when nothing was synced.
        if (result.isSuccess && result.syncedCount > 0) {
            Logger.d("MainViewModel", "✅ Auto-sync successful ($source): ${result.syncedCount} notes")
            SyncStateManager.markCompleted(
                getApplication<Application>().getString(R.string.toast_sync_success, result.syncedCount),
            )
            loadNotes(true)
            refreshFolders()
        } else if (result.isSuccess && result.purgedFromServerCount > 0) {
            // Only server-side purges: promote the sync state so the result banner is shown.
            Logger.d("MainViewModel", "✅ Auto-sync ($source): ${result.purgedFromServerCount} purged from server")
            SyncStateManager.promoteToVisible()
            SyncStateManager.markCompleted(buildSyncResultBanner(getApplication<Application>(), result))
            loadNotes(true)
        } else if (result.isSuccess) {
            Logger.d("MainViewModel", "ℹ️ Auto-sync ($source): No changes")
            SyncStateManager.markCompleted()
            // Notes reload only after a folder reconciliation, while folders refresh on either a
            // folder change or a reconciliation.
            if (result.foldersReconciled) {
                loadNotes(true)
            }
            if (result.foldersChanged || result.foldersReconciled) {
                refreshFolders()
            }
        } else {
            Logger.e("MainViewModel", "❌ Auto-sync failed ($source): ${result.errorMessage}")
            SyncStateManager.markError(result.errorMessage)
        }
    } catch (e: Exception) {
        // In Kotlin, e.message is nullable, so markError may receive null for an exception created
        // without a message.
        Logger.e("MainViewModel", "💥 Auto-sync exception ($source): ${e.message}")
        SyncStateManager.markError(e.message)
    }
}
