package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch

@Composable
fun DisplaySettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val preview by viewModel.defaultPreviewMode.collectAsState()
    SettingsScaffold(stringResource(R.string.display_settings_title), onBack) { padding ->
        Column(Modifier.padding(padding)) {
            SettingsSwitch(
                stringResource(R.string.editor_default_preview_mode_toggle),
                stringResource(R.string.editor_default_preview_mode_description),
                preview,
                viewModel::setDefaultPreviewMode,
            )
        }
    }
}
