package dev.lanrivik.simplenotes.ui.settings.keepimport

import android.net.Uri
import dev.lanrivik.simplenotes.noteimport.keep.KeepImportProgress
import dev.lanrivik.simplenotes.noteimport.keep.KeepImportSummary
import dev.lanrivik.simplenotes.noteimport.keep.zip.KeepPreScanResult

/**
 * Wizard state for the Keep-takeout ZIP import flow started from settings.
 */
sealed class KeepImportUiState {

    /** No ZIP picked yet. */
    object Idle : KeepImportUiState()

    /** ZIP picked; [preScan] is null while [scanning] is still in progress. */
    data class Configuring(
        val zipUri: Uri,
        val preScan: KeepPreScanResult? = null,
        val scanning: Boolean = true,
    ) : KeepImportUiState()

    /** Pre-scan finished but the import waits for an extra confirmation
     *  step before it starts. */
    data class ConfirmLargeZip(
        val zipUri: Uri,
        val preScan: KeepPreScanResult,
        val options: KeepImportOptionsHolder,
    ) : KeepImportUiState()

    /** Import running; [progress] is the most recent progress observed. */
    data class Running(
        val progress: KeepImportProgress,
        val cancellable: Boolean = true,
    ) : KeepImportUiState()

    /** Import finished with the given [summary]. */
    data class Done(val summary: KeepImportSummary) : KeepImportUiState()

    /** Terminal error with a message for the user. */
    data class Error(val message: String) : KeepImportUiState()
}
