package dev.lanrivik.simplenotes.sync

/** What the sync banner shows; a silent (background) sync is not [isVisible]. */
data class SyncProgress(
    val phase: SyncPhase = SyncPhase.IDLE,
    val current: Int = 0,
    val total: Int = 0,
    val currentFileName: String? = null,
    val resultMessage: String? = null,
    val isVisible: Boolean = false,
)
