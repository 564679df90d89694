package dev.lanrivik.simplenotes.ui.settings

import android.net.Uri
import dev.lanrivik.simplenotes.backup.BackupManager
import dev.lanrivik.simplenotes.backup.RestoreMode
import dev.lanrivik.simplenotes.noteimport.NotesImportWizard
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.RestoreResult
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import kotlinx.coroutines.withContext

// The backup and import members of SettingsViewModel.

suspend fun SettingsViewModel.importLocalFiles(uris: List<Uri>, strategy: ConflictStrategy): NotesImportWizard.ImportSummary =
    NotesImportWizard(getApplication()).importLocalFiles(uris, strategy)

suspend fun SettingsViewModel.importCandidates(
    candidates: List<NotesImportWizard.ImportCandidate>,
    strategy: ConflictStrategy,
): NotesImportWizard.ImportSummary = NotesImportWizard(getApplication()).importCandidates(candidates, strategy)

/** Note files on the server; empty when none or the server cannot be reached. */
suspend fun SettingsViewModel.scanWebDavForImport(): List<NotesImportWizard.ImportCandidate> =
    NotesImportWizard(getApplication()).scanServer()

suspend fun SettingsViewModel.createBackup(uri: Uri, includeServerSettings: Boolean): Result<Int> =
    BackupManager(getApplication()).createBackup(uri, includeSettings = true, includeServerSettings = includeServerSettings)

suspend fun SettingsViewModel.restoreBackup(uri: Uri, mode: RestoreMode): RestoreResult =
    BackupManager(getApplication()).restoreBackup(uri, mode)

suspend fun SettingsViewModel.restoreBackupFromServer(mode: RestoreMode): RestoreResult =
    restoreFromServer(WebDavSyncService(getApplication()), mode)

suspend fun SettingsViewModel.noteCount(): Int = withContext(ioDispatcher) { noteCount(NotesStorage(getApplication())) }
