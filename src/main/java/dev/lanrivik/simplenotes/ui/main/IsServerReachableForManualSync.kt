package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.WebDavSyncService

/**
 * Checks whether the configured WebDAV server is reachable.
 */
internal suspend fun isServerReachableForManualSync(syncService: WebDavSyncService): Boolean =
    syncService.isServerReachable()
