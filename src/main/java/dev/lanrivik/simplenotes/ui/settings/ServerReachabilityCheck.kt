package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.sync.WebDavSyncService

/**
 * Asks the [WebDavSyncService] whether the server can be reached.
 */
internal class ServerReachabilityCheck(
    private val syncService: WebDavSyncService,
) {
    /**
     * Asks the service on every call; nothing is cached here.
     */
    suspend operator fun invoke(): Boolean = syncService.isServerReachable()
}
