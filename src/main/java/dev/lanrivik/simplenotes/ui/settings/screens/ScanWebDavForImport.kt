package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.runtime.MutableState

import dev.lanrivik.simplenotes.noteimport.NotesImportWizard
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel

/**
 * Scans the WebDAV server for importable note files.
 *
 * All found candidates start out selected; a snackbar is shown when nothing was found.
 */
internal suspend fun scanWebDavForImport(
    viewModel: SettingsViewModel,
    noFilesFoundText: String,
    isScanning: MutableState<Boolean>,
    scanResults: MutableState<List<NotesImportWizard.ImportCandidate>>,
    selectedCandidates: MutableState<Set<Int>>,
    showScanResults: MutableState<Boolean>
) {
    isScanning.value = true
    scanResults.value = viewModel.scanWebDavForImport()
    // Selection holds positions in scanResults, so it stays valid only while that list is
    // unchanged; three results give {0, 1, 2}.
    selectedCandidates.value = scanResults.value.indices.toSet()
    showScanResults.value = scanResults.value.isNotEmpty()
    isScanning.value = false

    // An empty result hides the list and shows a snackbar instead.
    if (scanResults.value.isEmpty()) {
        viewModel.showSnackbar(noFilesFoundText)
    }
}
