/*
 * A backup page with one local state set: note count, include-server flag, restore source, restore
 * mode, busy label and result message. Creating a backup opens the system CreateDocument picker. A
 * local restore opens OpenDocument, while a server restore runs at once. Each operation sets busy,
 * which disables both buttons and shows a progress bar, then stores its outcome in message and
 * clears busy. Changing message re-runs the note count, so the count in the info card reflects the
 * result of the last operation.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.backup.RestoreMode
import dev.lanrivik.simplenotes.sync.RestoreResult
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.RadioOption
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsRadioGroup
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch
import dev.lanrivik.simplenotes.ui.settings.createBackup
import dev.lanrivik.simplenotes.ui.settings.countNotes
import dev.lanrivik.simplenotes.ui.settings.restoreBackup
import dev.lanrivik.simplenotes.ui.settings.restoreBackupFromServer
import kotlinx.coroutines.launch

/** Create a backup file; restore one, or the server's notes, in a [RestoreMode]. */
@Composable
fun BackupSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Shows 0 until the first countNotes call returns.
    var count by remember { mutableIntStateOf(0) }
    var includeServer by remember { mutableStateOf(false) }
    var source by remember { mutableStateOf(RestoreSource.LocalFile) }
    var mode by remember { mutableStateOf(RestoreMode.MERGE) }
    // Non-null while an operation runs. The text is shown under a progress bar, and both action
    // buttons are disabled.
    var busy by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on message, so the count runs on first composition and again each time an operation
    // stores a new message.
    LaunchedEffect(message) { count = viewModel.countNotes() }

    // On success, picks the result string for the restore mode and inserts the restored count. On
    // failure, inserts the error message, or an empty string when there is none.
    val restoreMessage = { result: RestoreResult ->
        if (result.isSuccess) {
            viewModel.getString(
                when (mode) {
                    RestoreMode.MERGE -> R.string.restore_merge_result
                    RestoreMode.REPLACE -> R.string.restore_replace_result
                    RestoreMode.OVERWRITE_DUPLICATES -> R.string.restore_overwrite_result
                },
                result.restoredCount,
            )
        } else {
            viewModel.getString(R.string.restore_progress_failed, result.errorMessage.orEmpty())
        }
    }
    // Resolved during composition because the launcher callbacks and onClick lambdas cannot call
    // stringResource.
    val creatingText = stringResource(R.string.backup_progress_creating)
    val restoringText = stringResource(R.string.backup_progress_restoring)
    val restoringServerText = stringResource(R.string.backup_progress_restoring_server)
    // The picker returns null when the user backs out, and then nothing happens and busy is never
    // set.
    val createLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch {
            busy = creatingText
            val result = viewModel.createBackup(uri, includeServer)
            // Turns the Result into one line: the success value fills the completion string, and a
            // failure fills the failure string with its message.
            message = result.fold(
                { viewModel.getString(R.string.backup_progress_complete, it) },
                { viewModel.getString(R.string.backup_progress_failed, it.message.orEmpty()) },
            )
            busy = null
        }
    }
    // The same busy, then message, then clear-busy order as creating a backup, using the mode
    // selected when the file is picked.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            busy = restoringText
            message = restoreMessage(viewModel.restoreBackup(uri, mode))
            busy = null
        }
    }

    SettingsScaffold(title = stringResource(R.string.backup_settings_title), onBack = onBack) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SettingsInfoCard(text = stringResource(R.string.backup_restore_info, count))
            SettingsSectionHeader(title = stringResource(R.string.backup_local_section))
            SettingsSwitch(
                title = stringResource(R.string.backup_include_server_settings_title),
                subtitle = stringResource(R.string.backup_include_server_settings_subtitle),
                checked = includeServer,
                onCheckedChange = { includeServer = it },
            )
            SettingsButton(
                text = stringResource(R.string.backup_create),
                onClick = { createLauncher.launch("simplenotes_backup_${System.currentTimeMillis()}.json") },
                enabled = busy == null,
            )
            SettingsSectionHeader(title = stringResource(R.string.backup_restore_source))
            SettingsRadioGroup(
                options = listOf(
                    RadioOption(RestoreSource.LocalFile, stringResource(R.string.backup_restore_source_file)),
                    RadioOption(RestoreSource.Server, stringResource(R.string.backup_restore_source_server)),
                ),
                selectedValue = source,
                onValueSelected = { source = it },
            )
            SettingsSectionHeader(title = stringResource(R.string.backup_restore_mode_label))
            SettingsRadioGroup(
                options = listOf(
                    RadioOption(RestoreMode.MERGE, stringResource(R.string.backup_mode_merge_title), stringResource(R.string.backup_mode_merge_subtitle)),
                    RadioOption(RestoreMode.REPLACE, stringResource(R.string.backup_mode_replace_title), stringResource(R.string.backup_mode_replace_subtitle)),
                    RadioOption(RestoreMode.OVERWRITE_DUPLICATES, stringResource(R.string.backup_mode_overwrite_title), stringResource(R.string.backup_mode_overwrite_subtitle)),
                ),
                selectedValue = mode,
                onValueSelected = { mode = it },
            )
            SettingsButton(
                text = stringResource(R.string.backup_restore_button),
                onClick = {
                    if (source == RestoreSource.LocalFile) {
                        restoreLauncher.launch(arrayOf("application/json", "*/*"))
                    } else scope.launch {
                        busy = restoringServerText
                        message = restoreMessage(viewModel.restoreBackupFromServer(mode))
                        busy = null
                    }
                },
                enabled = busy == null,
            )
            busy?.let {
                LinearProgressIndicator(Modifier.fillMaxWidth().padding(16.dp))
                SettingsInfoCard(text = it)
            }
            // The last result stays on screen until the next operation replaces it.
            message?.let { SettingsInfoCard(text = it) }
        }
    }
}
