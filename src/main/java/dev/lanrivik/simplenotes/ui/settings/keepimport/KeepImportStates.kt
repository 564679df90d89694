/*
 * Draws one Keep import step for each KeepImportUiState, using the pre-scan counts, options,
 * progress or summary that the state carries. The options holder is passed in; each control sends
 * a changed copy to viewModel.updateOptions and only shows the new value once the caller passes
 * the updated holder back. Buttons call startImport, confirmLargeZip or reset on the view model,
 * which replace the state, and the next recomposition draws the matching step.
 */
package dev.lanrivik.simplenotes.ui.settings.keepimport

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch
import dev.lanrivik.simplenotes.ui.settings.screens.ConflictStrategyChoice

/** The Keep import wizard's states below [KeepImportSection]: options, large-ZIP question, progress, summary, error. */
@Composable
fun KeepImportStates(
    state: KeepImportUiState,
    options: KeepImportOptionsHolder,
    viewModel: KeepImportViewModel,
    showMessage: (String) -> Unit,
) {
    // Resolved here in composable scope because the cancel button's onClick lambda cannot call
    // stringResource. The captured text is then shown through showMessage.
    val cancelledText = stringResource(R.string.keep_import_snackbar_cancelled)
    Column(Modifier.fillMaxWidth()) {
        when (state) {
            // In the idle state the Column stays empty, so the section takes no space.
            KeepImportUiState.Idle -> Unit
            is KeepImportUiState.Configuring -> {
                SettingsSectionHeader(title = stringResource(R.string.keep_import_config_title))
                // onZipPicked sets Configuring without a pre-scan first and adds it when the scan
                // finishes. A null scan therefore means scanning is still under way, and an
                // indeterminate progress bar is shown. If the scan throws, the state becomes Error
                // instead.
                val scan = state.preScan
                if (scan == null) {
                    SettingsInfoCard(text = stringResource(R.string.keep_import_config_scanning))
                    LinearProgressIndicator(Modifier.fillMaxWidth().padding(16.dp))
                } else {
                    // listOfNotNull drops the large-file warning when the flag is false. The
                    // remaining lines are joined with newlines into a single card.
                    SettingsInfoCard(
                        text = listOfNotNull(
                            stringResource(R.string.keep_import_prescan_header),
                            stringResource(R.string.keep_import_prescan_active, scan.active),
                            stringResource(R.string.keep_import_prescan_archived, scan.archived),
                            stringResource(R.string.keep_import_prescan_trashed, scan.trashed),
                            stringResource(R.string.keep_import_prescan_labels, scan.withLabels),
                            stringResource(R.string.keep_import_prescan_attachments, scan.withAttachments),
                            stringResource(R.string.keep_import_prescan_shared, scan.shared),
                            if (scan.largeFileWarning) stringResource(R.string.keep_import_prescan_large_warning) else null,
                        ).joinToString("\n")
                    )
                    // Each control copies the current holder with one field changed. Archived,
                    // trashed and the conflict strategy are therefore updated independently, and
                    // the other choices are kept.
                    SettingsSwitch(
                        title = stringResource(R.string.keep_import_config_include_archived),
                        checked = options.includeArchived,
                        onCheckedChange = { viewModel.updateOptions(options.copy(includeArchived = it)) },
                    )
                    SettingsSwitch(
                        title = stringResource(R.string.keep_import_config_include_trashed),
                        checked = options.includeTrashed,
                        onCheckedChange = { viewModel.updateOptions(options.copy(includeTrashed = it)) },
                    )
                    ConflictStrategyChoice(options.conflictStrategy) { viewModel.updateOptions(options.copy(conflictStrategy = it)) }
                    // Start is only offered once the scan has finished. startImport also returns
                    // early while the pre-scan is null.
                    SettingsButton(stringResource(R.string.keep_import_config_button_start), viewModel::startImport)
                }
                // Cancel appears both while scanning and after the scan. reset cancels the scan
                // job and returns to Idle.
                SettingsButton(stringResource(R.string.cancel), viewModel::reset)
            }
            is KeepImportUiState.ConfirmLargeZip -> AlertDialog(
                onDismissRequest = viewModel::reset,
                title = { Text(stringResource(R.string.keep_import_large_zip_title)) },
                text = { Text(stringResource(R.string.keep_import_large_zip_body)) },
                confirmButton = {
                    TextButton(viewModel::confirmLargeZip) { Text(stringResource(R.string.keep_import_large_zip_button_continue)) }
                },
                dismissButton = {
                    TextButton(viewModel::reset) { Text(stringResource(R.string.cancel)) }
                },
            )
            is KeepImportUiState.Running -> {
                // The progress lambda guards against a total of zero, which runImport uses for its
                // first state. For example, current 30 of total 120 gives 0.25, while 0 of 0 gives
                // 0 instead of dividing by zero.
                val p = state.progress
                SettingsSectionHeader(title = stringResource(R.string.keep_import_progress_title))
                LinearProgressIndicator(
                    progress = { if (p.total > 0) p.current.toFloat() / p.total else 0f },
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                )
                SettingsInfoCard(text = stringResource(R.string.keep_import_progress_status, p.current, p.total))
                // Cancel is only offered when the state allows it. reset cancels the import job,
                // notes already written stay, and a snackbar reports the cancellation.
                if (state.cancellable) {
                    SettingsButton(stringResource(R.string.keep_import_progress_button_cancel), {
                        viewModel.reset()
                        showMessage(cancelledText)
                    })
                }
            }
            is KeepImportUiState.Done -> {
                // Each summary count goes on its own line, then every entry in the errors list is
                // added as a further line, all in one card.
                val s = state.summary
                SettingsSectionHeader(title = stringResource(R.string.keep_import_result_title))
                SettingsInfoCard(
                    text = (listOf(
                        stringResource(R.string.keep_import_result_imported, s.imported),
                        stringResource(R.string.keep_import_result_skipped, s.skipped),
                        stringResource(R.string.keep_import_result_replaced, s.replaced),
                        stringResource(R.string.keep_import_result_failed, s.failed),
                        stringResource(R.string.keep_import_result_labels, s.labels),
                        stringResource(R.string.keep_import_result_pinned, s.pinned),
                        stringResource(R.string.keep_import_result_color, s.colored),
                        stringResource(R.string.keep_import_prescan_shared, s.shared),
                        stringResource(R.string.keep_import_result_attachments_dropped, s.attachmentsDropped),
                    ) + s.errors).joinToString("\n")
                )
                SettingsButton(stringResource(R.string.keep_import_result_button_close), viewModel::reset)
            }
            is KeepImportUiState.Error -> {
                // The message was already formatted by the view model's error handler, so it is
                // shown as is.
                SettingsInfoCard(text = state.message)
                SettingsButton(stringResource(R.string.keep_import_result_button_close), viewModel::reset)
            }
        }
    }
}
