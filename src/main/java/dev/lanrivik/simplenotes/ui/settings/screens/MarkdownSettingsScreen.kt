package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch

/** Markdown copies of the notes on the server: on every sync, or all at once now. */
@Composable
fun MarkdownSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val enabled by viewModel.markdownExportEnabled.collectAsState()
    val progress by viewModel.markdownExportProgress.collectAsState()
    SettingsScaffold(stringResource(R.string.markdown_settings_title), onBack) { padding ->
        Column(Modifier.padding(padding)) {
            SettingsInfoCard(stringResource(R.string.markdown_info))
            SettingsSwitch(
                stringResource(R.string.markdown_auto_sync_title),
                stringResource(R.string.markdown_auto_sync_subtitle),
                enabled,
                viewModel::setMarkdownExport,
            )
            SettingsInfoCard(stringResource(R.string.markdown_manual_sync_info))
            SettingsButton(stringResource(R.string.markdown_manual_sync_button), viewModel::exportAllMarkdown, enabled = progress == null)
            progress?.let { p ->
                val text = if (p.total == 0) stringResource(R.string.markdown_checking_server)
                else stringResource(R.string.markdown_export_progress, p.current, p.total)
                Text(text, Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
                if (p.total > 0) {
                    LinearProgressIndicator({ p.current.toFloat() / p.total }, Modifier.fillMaxWidth().padding(horizontal = 16.dp))
                }
            }
        }
    }
}
