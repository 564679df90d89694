package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.utils.Logger

/**
 * Deletes a folder locally and, if no notes remain in it, also deletes the
 * corresponding server directory when it is empty.
 */
internal suspend fun MainViewModel.deleteFolderAndServer(name: String) {
    // Local deletion happens first and unconditionally, so any skip or server failure below leaves
    // it in place.
    folderStore.deleteFolder(name)

    // Only sync the deletion to the server when:
    // 1. No notes remain in the folder
    // 2. The server is configured
    // 3. We are not in offline mode
    val stillHasNotes = _notes.value.any { it.folderName == name }
    if (stillHasNotes) return
    if (!hasServerConfig()) return
    if (isOfflineMode.value) return

    // Only exceptions are caught here; the Boolean result is not checked.
    try {
        val syncService = WebDavSyncService(getApplication())
        syncService.deleteServerFolderIfEmpty(name)
    } catch (e: Exception) {
        // Local deletion already succeeded; only log the failure.
        Logger.w("MainViewModel", "deleteServerFolderIfEmpty failed: ${e.message}")
    }
}
