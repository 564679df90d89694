package dev.lanrivik.simplenotes.sync

import android.content.Context
import dev.lanrivik.simplenotes.backup.RestoreMode

/**
 * Sync of the notes with a WebDAV server (settings in [dev.lanrivik.simplenotes.utils.Constants]).
 * SKELETON: the members callers use, written by the sync issue.
 */
class WebDavSyncService(context: Context) {
    private val context = context.applicationContext

    suspend fun isServerReachable(): Boolean = TODO("sync engine")

    suspend fun checkReachable(): Boolean = TODO("sync engine")

    suspend fun hasUnsyncedChanges(): Boolean = TODO("sync engine")

    suspend fun syncNotes(): SyncResult = TODO("sync engine")

    suspend fun performSync(): SyncResult = TODO("sync engine")

    suspend fun deleteNoteFromServer(noteId: String, folderName: String? = null): Boolean = TODO("sync engine")

    suspend fun deleteServerFolderIfEmpty(folderName: String): Boolean = TODO("sync engine")

    suspend fun exportAllNotesToMarkdown(
        serverUrl: String,
        username: String,
        password: String,
        onProgress: (Int, Int) -> Unit,
    ): Int = TODO("sync engine")

    suspend fun restoreFromServer(mode: RestoreMode): RestoreResult = TODO("sync engine")
}
