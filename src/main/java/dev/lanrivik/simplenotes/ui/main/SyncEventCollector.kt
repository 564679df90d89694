package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncEvent
import dev.lanrivik.simplenotes.utils.Logger

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects sync events from the global [SyncEventBus] and reloads notes
 * whenever a successful sync has completed.
 */
class SyncEventCollector(private val activity: ComposeMainActivity) : FlowCollector<SyncEvent> {

    /**
     * Called once per event, in emission order, on the collecting coroutine.
     */
    override suspend fun emit(event: SyncEvent) {
        when (event) {
            is SyncEvent.SyncCompleted -> {
                // Logged for every completion, including failures and zero counts, before the
                // reload check.
                Logger.d("ComposeMainActivity", "📡 Sync completed event: success=${event.success}, count=${event.count}")

                // Reload notes if the sync succeeded with a positive count
                if (event.success && event.count > 0) {
                    activity.viewModel.loadNotes(true)
                    Logger.d("ComposeMainActivity", "🔄 Notes reloaded after background sync")
                }
            }
        }
    }
}
