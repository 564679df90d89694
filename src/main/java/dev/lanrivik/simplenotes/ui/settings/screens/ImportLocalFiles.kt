/*
 * Runs a local-file import through the view model, holding the busy flag true around the
 * suspending call and publishing the returned summary.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import android.net.Uri

import androidx.compose.runtime.MutableState

import dev.lanrivik.simplenotes.noteimport.NotesImportWizard
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel

/**
 * Imports locally-picked files into SimpleNotes.
 */
internal suspend fun importLocalFiles(
    viewModel: SettingsViewModel,
    uris: List<Uri>,
    strategy: ConflictStrategy,
    isImporting: MutableState<Boolean>,
    importSummary: MutableState<NotesImportWizard.ImportSummary?>
) {
    // Raised before the suspending call so the busy state covers the whole import.
    isImporting.value = true
    importSummary.value = viewModel.importLocalFiles(uris, strategy)
    isImporting.value = false
}
