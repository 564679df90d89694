/*
 * Runs the Keep import wizard as a state machine exposed through a StateFlow. onZipPicked enters
 * Configuring and pre-scans on the IO dispatcher. startImport either imports at once or asks first
 * through ConfirmLargeZip, and reset returns to Idle. A single Job field holds the running scan or
 * import, so picking a new file or resetting cancels it. Every coroutine goes through
 * launchCatching, which turns any failure other than cancellation into an Error state. Options
 * live in their own flow and are read only when an import starts.
 */
package dev.lanrivik.simplenotes.ui.settings.keepimport

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.noteimport.keep.KeepImportProgress
import dev.lanrivik.simplenotes.noteimport.keep.KeepImportUseCase
import dev.lanrivik.simplenotes.noteimport.keep.zip.KeepZipReaderImpl
import dev.lanrivik.simplenotes.sync.SyncScheduler
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Keep import wizard: pick, pre-scan and options, (large ZIP question), import, summary or error. */
class KeepImportViewModel(
    application: Application,
    private val useCase: KeepImportUseCase,
    private val zipReader: KeepZipReaderImpl,
    private val syncScheduler: SyncScheduler,
) : AndroidViewModel(application) {
    private val _state = MutableStateFlow<KeepImportUiState>(KeepImportUiState.Idle)
    val state: StateFlow<KeepImportUiState> = _state.asStateFlow()
    private val _options = MutableStateFlow(KeepImportOptionsHolder())
    val options: StateFlow<KeepImportOptionsHolder> = _options.asStateFlow()
    /**
     * The most recently launched scan or import; reset and onZipPicked cancel it.
     */
    private var job: Job? = null

    fun onZipPicked(uri: Uri) {
        // Cancelling first keeps a late result from an earlier scan or import from overwriting the
        // new Configuring state.
        job?.cancel()
        _state.value = KeepImportUiState.Configuring(uri)
        job = launchCatching {
            val scan = withContext(Dispatchers.IO) { zipReader.preScan(uri) }
            _state.value = KeepImportUiState.Configuring(uri, scan, scanning = false)
        }
    }

    fun updateOptions(options: KeepImportOptionsHolder) {
        _options.value = options
    }

    /** Starts the import of the scanned ZIP, or asks first when it is large. */
    fun startImport() {
        // Does nothing unless the wizard is in Configuring with a finished scan, so a second tap
        // after the state has moved on is ignored.
        val configuring = _state.value as? KeepImportUiState.Configuring ?: return
        val scan = configuring.preScan ?: return
        if (scan.largeFileWarning) {
            // The options are captured in the dialog state at this point. confirmLargeZip imports
            // with that snapshot, not with whatever _options holds later.
            _state.value = KeepImportUiState.ConfirmLargeZip(configuring.zipUri, scan, _options.value)
        } else {
            runImport(configuring.zipUri, _options.value)
        }
    }

    fun confirmLargeZip() {
        val confirm = _state.value as? KeepImportUiState.ConfirmLargeZip ?: return
        runImport(confirm.zipUri, confirm.options)
    }

    /** Cancels a scan or import (notes already imported stay) and returns to [KeepImportUiState.Idle]. */
    fun reset() {
        job?.cancel()
        _state.value = KeepImportUiState.Idle
    }

    private fun runImport(uri: Uri, options: KeepImportOptionsHolder) {
        // Running with progress (0, 0) is set at once, so the screen leaves Configuring before the
        // use case reports its first progress.
        _state.value = KeepImportUiState.Running(KeepImportProgress(0, 0))
        job = launchCatching {
            // Every progress callback replaces the Running state, and the screen redraws the bar
            // from it.
            val summary = useCase.import(uri, options) { _state.value = KeepImportUiState.Running(it) }
            _state.value = KeepImportUiState.Done(summary)
            // A sync is scheduled only when notes changed. For example, 0 imported, 0 replaced and
            // 5 skipped gives 0, so no sync is scheduled.
            if (summary.imported + summary.replaced > 0) syncScheduler.scheduleOnSaveSync()
        }
    }

    private fun launchCatching(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancel from reset or a new pick ends the
            // coroutine quietly instead of showing an Error state.
            throw e
        } catch (e: Exception) {
            Logger.e(TAG, "Keep import failed", e)
            // When the exception has no message, its toString() is used, so the error text is
            // never blank.
            _state.value = KeepImportUiState.Error(
                getApplication<Application>().getString(R.string.keep_import_snackbar_error, e.message ?: e.toString())
            )
        }
    }

    private companion object {
        const val TAG = "KeepImportViewModel"
    }
}
