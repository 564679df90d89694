package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.WebDavSyncService

/** Checks whether the WebDAV server is reachable. */
internal suspend fun checkServerReachable(service: WebDavSyncService): Boolean =
    service.isServerReachable()
