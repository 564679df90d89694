/*
 * Hands the chosen restore mode to the sync service and returns its restore result unchanged.
 */
package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.backup.RestoreMode
import dev.lanrivik.simplenotes.sync.RestoreResult
import dev.lanrivik.simplenotes.sync.WebDavSyncService

internal suspend fun restoreFromServer(
    service: WebDavSyncService,
    mode: RestoreMode
): RestoreResult =
    service.restoreFromServer(mode)
