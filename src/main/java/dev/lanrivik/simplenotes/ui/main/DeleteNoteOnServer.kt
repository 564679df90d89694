package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.WebDavSyncService

/** Deletes a single note from the server and returns the service's result. */
internal suspend fun deleteNoteOnServer(service: WebDavSyncService, noteId: String): Boolean =
    service.deleteNoteFromServer(noteId)
