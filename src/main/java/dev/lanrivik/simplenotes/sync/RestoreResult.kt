/*
 * Outcome of restoreFromServer: success flag, restored note count, or error text.
 */
package dev.lanrivik.simplenotes.sync

data class RestoreResult(
    val isSuccess: Boolean,
    val restoredCount: Int = 0,
    val errorMessage: String? = null,
)
