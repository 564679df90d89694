package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncStateManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards [SyncStateManager.SyncStatus] values from the global
 * [SyncStateManager.syncStatus] StateFlow to the activity's view model.
 */
class SyncStatusCollector(private val activity: ComposeMainActivity) : FlowCollector<SyncStateManager.SyncStatus> {

    override suspend fun emit(status: SyncStateManager.SyncStatus) {
        // Each status is forwarded unchanged; a StateFlow delivers its current value first, then
        // only changes.
        activity.viewModel.updateSyncState(status)
    }
}
