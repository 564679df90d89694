package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncResult
import dev.lanrivik.simplenotes.sync.WebDavSyncService

/**
 * The actual manual sync.
 */
internal suspend fun syncNotesForManualSync(syncService: WebDavSyncService): SyncResult = syncService.syncNotes()
