package dev.lanrivik.simplenotes.ui.main

import androidx.lifecycle.lifecycleScope

import dev.lanrivik.simplenotes.sync.SyncPhase
import dev.lanrivik.simplenotes.sync.SyncProgress
import dev.lanrivik.simplenotes.sync.SyncStateManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Handles [SyncProgress] values and owns the banner auto-hide lifecycle
 * for the terminal phases (COMPLETED / ERROR / INFO).
 *
 * Terminal phases schedule a [SyncStateManager.reset] after a phase-specific
 * delay on the activity's lifecycle scope; active phases cancel any pending reset.
 */
class SyncProgressCollector(private val activity: ComposeMainActivity) : FlowCollector<SyncProgress> {

    override suspend fun emit(progress: SyncProgress) {
        // An active phase arriving during the delay cancels the pending reset, so the banner stays
        // up.
        when (progress.phase) {
            SyncPhase.COMPLETED, SyncPhase.INFO, SyncPhase.ERROR -> {
                // Cancel first so that a newer terminal phase restarts the timer and an older
                // reset cannot hide its banner early.
                activity.bannerAutoHideJob?.cancel()
                // Errors stay visible longest: COMPLETED hides after 2 s, INFO after 2.5 s, ERROR
                // after 4 s.
                val delayMs: Long = when (progress.phase) {
                    SyncPhase.COMPLETED -> 2000L
                    SyncPhase.INFO      -> 2500L
                    SyncPhase.ERROR     -> 4000L
                    SyncPhase.PREPARING,
                    SyncPhase.UPLOADING,
                    SyncPhase.UPLOADING_EXPORTING_MARKDOWN,
                    SyncPhase.DOWNLOADING,
                    SyncPhase.DELETING,
                    SyncPhase.IMPORTING_MARKDOWN,
                    SyncPhase.IDLE -> 0L       // unreachable — guarded by outer when
                }
                // The job is stored so later progress can cancel it; lifecycleScope also cancels
                // it when the activity is destroyed.
                activity.bannerAutoHideJob = activity.lifecycleScope.launch {
                    delay(delayMs)
                    SyncStateManager.reset()
                }
            }
            // Non-terminal phases: cancel any pending auto-hide.
            SyncPhase.PREPARING,
            SyncPhase.UPLOADING,
            SyncPhase.UPLOADING_EXPORTING_MARKDOWN,
            SyncPhase.DOWNLOADING,
            SyncPhase.DELETING,
            SyncPhase.IMPORTING_MARKDOWN -> activity.bannerAutoHideJob?.cancel()
            // IDLE: nothing to do.
            SyncPhase.IDLE -> Unit
        }
    }
}
