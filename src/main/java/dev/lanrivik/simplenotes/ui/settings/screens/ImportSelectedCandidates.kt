/*
 * Imports the checked WebDAV scan results with the chosen conflict strategy, hiding the results
 * list during the call and clearing it afterwards along with the busy flag.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.runtime.MutableState

import dev.lanrivik.simplenotes.noteimport.NotesImportWizard
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel

/**
 * Imports the user-selected candidates from the WebDAV scan results.
 */
internal suspend fun importSelectedCandidates(
    viewModel: SettingsViewModel,
    isImporting: MutableState<Boolean>,
    showScanResults: MutableState<Boolean>,
    selectedCandidates: MutableState<Set<Int>>,
    scanResults: MutableState<List<NotesImportWizard.ImportCandidate>>,
    webDavConflictStrategy: MutableState<ConflictStrategy>,
    importSummary: MutableState<NotesImportWizard.ImportSummary?>
) {
    isImporting.value = true
    showScanResults.value = false

    // Selected values are indices into scanResults, e.g. {0, 2} picks the first and third
    // candidates, in the set's iteration order.
    val candidatesToImport = selectedCandidates.value.map { scanResults.value[it] }
    importSummary.value = viewModel.importCandidates(candidatesToImport, webDavConflictStrategy.value)

    scanResults.value = emptyList()
    isImporting.value = false
}
