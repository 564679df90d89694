/*
 * Extension functions that give SettingsViewModel its backup and restore operations. Each call
 * builds a new BackupManager or WebDavSyncService from the application context and passes its
 * result back unchanged. countNotes is the only one that switches dispatcher itself.
 */
package dev.lanrivik.simplenotes.ui.settings

import android.net.Uri
import dev.lanrivik.simplenotes.backup.BackupManager
import dev.lanrivik.simplenotes.backup.RestoreMode
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.RestoreResult
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import kotlinx.coroutines.withContext

suspend fun SettingsViewModel.createBackup(uri: Uri, includeServerSettings: Boolean): Result<Int> =
    BackupManager(getApplication()).createBackup(uri, includeServerSettings)

suspend fun SettingsViewModel.restoreBackup(uri: Uri, mode: RestoreMode): RestoreResult =
    BackupManager(getApplication()).restoreBackup(uri, mode)

suspend fun SettingsViewModel.restoreBackupFromServer(mode: RestoreMode): RestoreResult =
    restoreFromServer(WebDavSyncService(getApplication()), mode)

/**
 * The backup screen calls this from a LaunchedEffect on the UI thread, so reading NotesStorage is
 * moved onto ioDispatcher and only the count comes back.
 */
suspend fun SettingsViewModel.countNotes(): Int = withContext(ioDispatcher) { noteCount(NotesStorage(getApplication())) }
