package dev.lanrivik.simplenotes.ui.settings.screens

import android.net.Uri
import dev.lanrivik.simplenotes.noteimport.NotesImportWizard
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel

// The import members of SettingsViewModel, beside the screen helpers that call them.

suspend fun SettingsViewModel.importLocalFiles(uris: List<Uri>, strategy: ConflictStrategy): NotesImportWizard.ImportSummary =
    NotesImportWizard(getApplication()).importLocalFiles(uris, strategy)

suspend fun SettingsViewModel.importCandidates(
    candidates: List<NotesImportWizard.ImportCandidate>,
    strategy: ConflictStrategy,
): NotesImportWizard.ImportSummary = NotesImportWizard(getApplication()).importCandidates(candidates, strategy)

/** Note files on the server; empty when none or the server cannot be reached. */
suspend fun SettingsViewModel.scanWebDavForImport(): List<NotesImportWizard.ImportCandidate> =
    NotesImportWizard(getApplication()).scanServer()
