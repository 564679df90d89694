package dev.lanrivik.simplenotes.sync

/** Outcome of a restore (from the server or a backup file). */
data class RestoreResult(
    val isSuccess: Boolean,
    val restoredCount: Int = 0,
    val errorMessage: String? = null,
)
