package dev.lanrivik.simplenotes.ui.settings.screens

import android.app.Application
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.noteimport.NotesImportWizard
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.ui.main.MainViewModel
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.RadioOption
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsRadioGroup
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.keepimport.KeepImportSection
import dev.lanrivik.simplenotes.ui.settings.keepimport.KeepImportStates
import dev.lanrivik.simplenotes.ui.settings.keepimport.KeepImportViewModel
import dev.lanrivik.simplenotes.ui.settings.keepimport.KeepImportViewModelFactory
import kotlinx.coroutines.launch

/** Import note files from the server or this device, and a Google Keep takeout. */
@Composable
fun ImportSettingsScreen(
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    showSnackbar: (MainViewModel.SnackbarData) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val app = LocalContext.current.applicationContext as Application
    val keepViewModel: KeepImportViewModel = viewModel(factory = remember(app) { KeepImportViewModelFactory(app) })
    val isScanning = remember { mutableStateOf(false) }
    val isImporting = remember { mutableStateOf(false) }
    val showScanResults = remember { mutableStateOf(false) }
    val scanResults = remember { mutableStateOf(emptyList<NotesImportWizard.ImportCandidate>()) }
    val selected = remember { mutableStateOf(emptySet<Int>()) }
    val strategy = remember { mutableStateOf(ConflictStrategy.SKIP) }
    val summary = remember { mutableStateOf<NotesImportWizard.ImportSummary?>(null) }
    val noFilesText = stringResource(R.string.import_no_files_found)
    val localLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) scope.launch { importLocalFiles(viewModel, uris, strategy.value, isImporting, summary) }
    }

    SettingsScaffold(title = stringResource(R.string.settings_import_title), onBack = onBack) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SettingsInfoCard(text = stringResource(R.string.import_info_text))
            ConflictStrategyChoice(strategy.value) { strategy.value = it }
            SettingsInfoCard(text = stringResource(R.string.import_server_info))
            SettingsButton(
                text = stringResource(R.string.import_section_server),
                onClick = {
                    scope.launch { scanWebDavForImport(viewModel, noFilesText, isScanning, scanResults, selected, showScanResults) }
                },
                enabled = !isScanning.value && !isImporting.value,
            )
            if (isScanning.value) SettingsInfoCard(text = stringResource(R.string.import_dialog_scanning))
            if (showScanResults.value) {
                val results = scanResults.value
                SettingsSectionHeader(title = stringResource(R.string.import_dialog_found, results.size))
                Row(Modifier.padding(horizontal = 8.dp)) {
                    SettingsButton(stringResource(R.string.import_select_all), { selected.value = results.indices.toSet() }, Modifier.weight(1f))
                    SettingsButton(stringResource(R.string.import_deselect_all), { selected.value = emptySet() }, Modifier.weight(1f))
                }
                val onSelectionChange = { index: Int, checked: Boolean ->
                    selected.value = if (checked) selected.value + index else selected.value - index
                }
                @Suppress("UNCHECKED_CAST") // the url key is never null
                val keyOf = ScanResultKeyMapper({ (it as NotesImportWizard.ImportCandidate).url }, results) as (Int) -> Any
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                    items(
                        count = results.size,
                        key = keyOf,
                        contentType = ScanResultContentTypeMapper(ScanResultNoContentType, results),
                    ) { index ->
                        Row(
                            Modifier.fillMaxWidth()
                                .toggleable(index in selected.value, onValueChange = ScanResultCheckedChange(onSelectionChange, index))
                                .padding(horizontal = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(index in selected.value, null)
                            Text(results[index].folderName?.let { "$it/${results[index].name}" } ?: results[index].name)
                        }
                    }
                }
                SettingsButton(
                    text = stringResource(R.string.import_button_import),
                    onClick = {
                        scope.launch {
                            importSelectedCandidates(viewModel, isImporting, showScanResults, selected, scanResults, strategy, summary)
                        }
                    },
                    enabled = selected.value.isNotEmpty() && !isImporting.value,
                )
            }
            SettingsInfoCard(text = stringResource(R.string.import_local_info))
            SettingsButton(
                text = stringResource(R.string.import_section_local),
                onClick = { localLauncher.launch(arrayOf("text/*", "application/json", "application/octet-stream")) },
                enabled = !isImporting.value,
            )
            if (isImporting.value) LinearProgressIndicator(Modifier.fillMaxWidth().padding(16.dp))
            summary.value?.let {
                SettingsInfoCard(text = stringResource(R.string.import_summary_title, it.imported, it.skipped, it.failed))
            }
            KeepImportSection(onZipPicked = keepViewModel::onZipPicked)
            val keepState by keepViewModel.state.collectAsState()
            val keepOptions by keepViewModel.options.collectAsState()
            KeepImportStates(keepState, keepOptions, keepViewModel) { showSnackbar(MainViewModel.SnackbarData(it, null, null)) }
        }
    }
}

/** The conflict strategy of an import: a header and one radio row per [ConflictStrategy]. */
@Composable
internal fun ConflictStrategyChoice(selected: ConflictStrategy, onSelected: (ConflictStrategy) -> Unit) {
    SettingsSectionHeader(title = stringResource(R.string.import_conflict_label))
    SettingsRadioGroup(
        options = listOf(
            RadioOption(ConflictStrategy.SKIP, stringResource(R.string.import_conflict_skip)),
            RadioOption(ConflictStrategy.REPLACE, stringResource(R.string.import_conflict_replace)),
            RadioOption(ConflictStrategy.ALWAYS_CREATE, stringResource(R.string.import_conflict_always_create)),
        ),
        selectedValue = selected,
        onValueSelected = onSelected,
    )
}
