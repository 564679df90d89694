package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.PendingServerDeletions
import dev.lanrivik.simplenotes.sync.WebDavSyncService

/**
 * Deletes a pending local deletion from the server, using the note id and
 * folder name stored with the pending entry. Returns the service's result.
 */
internal suspend fun deletePendingFromServer(
    service: WebDavSyncService,
    deletion: PendingServerDeletions.PendingDeletion
): Boolean = service.deleteNoteFromServer(deletion.filename, deletion.originalFolderPath)
