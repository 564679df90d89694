package dev.lanrivik.simplenotes.sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The app-wide sync state and banner; a silent (auto) sync shows nothing until promoted or failing visibly. */
object SyncStateManager {
    enum class SyncState { IDLE, SYNCING, COMPLETED, ERROR }

    data class SyncStatus(
        val state: SyncState = SyncState.IDLE,
        val message: String? = null,
        val silent: Boolean = true,
    )

    private val _syncStatus = MutableStateFlow(SyncStatus())
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    private val _syncProgress = MutableStateFlow(SyncProgress())
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    val isSyncing: Boolean get() = _syncStatus.value.state == SyncState.SYNCING

    private val visible: Boolean get() = !_syncStatus.value.silent

    /** Starts a sync unless one is running; returns false if one is. */
    @Synchronized
    fun tryStartSync(silent: Boolean): Boolean {
        if (isSyncing) return false
        _syncStatus.value = SyncStatus(SyncState.SYNCING, null, silent)
        _syncProgress.value = SyncProgress(SyncPhase.PREPARING, isVisible = !silent)
        return true
    }

    fun updateProgress(phase: SyncPhase, current: Int = 0, total: Int = 0, currentFileName: String? = null) {
        _syncProgress.value = SyncProgress(phase, current, total, currentFileName, isVisible = visible)
    }

    @Synchronized
    fun markCompleted(message: String? = null) {
        _syncStatus.value = SyncStatus(SyncState.COMPLETED, message, _syncStatus.value.silent)
        _syncProgress.value = SyncProgress(SyncPhase.COMPLETED, resultMessage = message, isVisible = visible)
    }

    @Synchronized
    fun markError(message: String?) {
        _syncStatus.value = SyncStatus(SyncState.ERROR, message, silent = false)
        _syncProgress.value = SyncProgress(SyncPhase.ERROR, resultMessage = message, isVisible = true)
    }

    /** An error for a sync the user can see; a silent sync just ends. */
    @Synchronized
    fun errorIfVisible(message: String?) {
        if (visible) markError(message) else reset()
    }

    @Synchronized
    fun showInfo(message: String) {
        _syncProgress.value = SyncProgress(SyncPhase.INFO, resultMessage = message, isVisible = true)
    }

    /** Makes the running (silent) sync visible, so its result is shown. */
    @Synchronized
    fun promoteToVisible() {
        _syncStatus.value = _syncStatus.value.copy(silent = false)
        _syncProgress.value = _syncProgress.value.copy(isVisible = true)
    }

    @Synchronized
    fun reset() {
        _syncStatus.value = SyncStatus()
        _syncProgress.value = SyncProgress()
    }
}
