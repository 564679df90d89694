package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.WebDavSyncService

/**
 * Removes [folderName] on the server if it's empty.
 */
internal suspend fun removeEmptyServerFolder(
    service: WebDavSyncService,
    folderName: String
): Boolean = service.deleteServerFolderIfEmpty(folderName)
