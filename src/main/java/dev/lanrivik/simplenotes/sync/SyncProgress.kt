package dev.lanrivik.simplenotes.sync

/**
 * What the sync banner shows: the phase, a count within it, and for the terminal phases
 * (COMPLETED, ERROR, INFO) the message. A silent (background) sync is not [isVisible].
 */
data class SyncProgress(
    val phase: SyncPhase = SyncPhase.IDLE,
    val current: Int = 0,
    val total: Int = 0,
    val currentFileName: String? = null,
    val resultMessage: String? = null,
    val isVisible: Boolean = false,
)
