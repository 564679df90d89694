/*
 * Runs the service's markdown export of all notes on the view model's IO dispatcher and returns
 * the count it yields.
 */
package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.sync.WebDavSyncService
import kotlinx.coroutines.withContext

internal suspend fun exportedCount(
    model: SettingsViewModel,
    service: WebDavSyncService,
    serverUrl: String,
    username: String,
    password: String
): Int =
    withContext(model.ioDispatcher) {
        // Each progress callback replaces the model's export-progress value with the latest
        // current and total.
        service.exportAllNotesToMarkdown(serverUrl, username, password) { current, total ->
            model._markdownExportProgress.value = SettingsViewModel.MarkdownExportProgress(current, total)
        }
    }
