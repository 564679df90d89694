/*
 * Asks the sync service whether its server can be reached.
 */
package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.sync.WebDavSyncService

internal suspend fun serverReachable(service: WebDavSyncService): Boolean =
    service.isServerReachable()
