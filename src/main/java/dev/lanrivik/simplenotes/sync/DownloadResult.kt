package dev.lanrivik.simplenotes.sync

/**
 * Ergebnis des Downloads von Remote-Änderungen.
 */
data class DownloadResult(
    val downloadedCount: Int,
    val conflictCount: Int,
    val deletedOnServerCount: Int = 0,
    val folderReconciledCount: Int = 0,
    val trashedDownloadedCount: Int = 0,
    val downloadFailed: Boolean = false,
    val downloadError: String? = null,
    val adoptedNoteIds: Set<String> = emptySet()
)
