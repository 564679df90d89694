/*
 * Outcome of one syncNotes run: counts for the banner, error text, and folder-change flags.
 */
package dev.lanrivik.simplenotes.sync

data class SyncResult(
    val isSuccess: Boolean,
    val syncedCount: Int = 0,
    val conflictCount: Int = 0,
    val deletedOnServerCount: Int = 0,
    val purgedFromServerCount: Int = 0,
    val errorMessage: String? = null,
    val foldersReconciled: Boolean = false,
    val foldersChanged: Boolean = false,
)
