package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncStateManager

/**
 * Collects [SyncStateManager.SyncStatus] values from the global
 * [SyncStateManager.syncStatus] StateFlow and forwards them to the view model.
 */
suspend fun collectSyncStatus(activity: ComposeMainActivity) {
    // Suspends until the calling coroutine is cancelled, since a StateFlow never completes.
    SyncStateManager.syncStatus.collect(SyncStatusCollector(activity))
}
