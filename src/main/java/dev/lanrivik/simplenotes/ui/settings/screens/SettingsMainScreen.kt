package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsRoute
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel.ServerStatus
import dev.lanrivik.simplenotes.ui.settings.components.SettingsEntry
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.devOptionsUnlocked

/** The settings home: one entry per sub-screen; Debug only once developer options are unlocked. */
@Composable
fun SettingsMainScreen(viewModel: SettingsViewModel, onNavigate: (SettingsRoute) -> Unit, onFinish: () -> Unit) {
    val status by viewModel.serverStatus.collectAsState()
    val offline by viewModel.offlineMode.collectAsState()
    val markdown by viewModel.markdownExportEnabled.collectAsState()
    val debugLogging by viewModel.syncDebugLogging.collectAsState()
    LaunchedEffect(Unit) { viewModel.checkSavedServer() }
    val serverSubtitle = when {
        offline -> R.string.settings_server_status_offline_mode
        !viewModel.hasServerConfig() -> R.string.settings_server_status_not_configured
        status == ServerStatus.REACHABLE -> R.string.settings_server_status_reachable
        status == ServerStatus.UNREACHABLE -> R.string.settings_server_status_unreachable
        else -> R.string.settings_server_status_checking
    }
    SettingsScaffold(stringResource(R.string.settings_title), onFinish) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            SettingsEntry(stringResource(R.string.settings_language), null) { onNavigate(SettingsRoute.Language) }
            SettingsEntry(stringResource(R.string.settings_server), stringResource(serverSubtitle)) {
                onNavigate(SettingsRoute.Server)
            }
            SettingsEntry(stringResource(R.string.settings_sync), null) { onNavigate(SettingsRoute.Sync) }
            SettingsEntry(
                stringResource(R.string.settings_markdown),
                stringResource(if (markdown) R.string.settings_markdown_auto_on else R.string.settings_markdown_auto_off),
            ) { onNavigate(SettingsRoute.Markdown) }
            SettingsEntry(stringResource(R.string.settings_backup), stringResource(R.string.settings_backup_subtitle)) {
                onNavigate(SettingsRoute.Backup)
            }
            SettingsEntry(stringResource(R.string.settings_import_title), stringResource(R.string.settings_import_subtitle)) {
                onNavigate(SettingsRoute.Import)
            }
            SettingsEntry(stringResource(R.string.trash_title), stringResource(R.string.settings_trash_subtitle)) {
                onNavigate(SettingsRoute.Trash)
            }
            SettingsEntry(stringResource(R.string.display_settings_title), null) { onNavigate(SettingsRoute.Display) }
            SettingsEntry(stringResource(R.string.settings_about), null) { onNavigate(SettingsRoute.About) }
            if (devOptionsUnlocked) {
                SettingsEntry(
                    stringResource(R.string.settings_debug),
                    stringResource(if (debugLogging) R.string.settings_debug_logging_on else R.string.settings_debug_logging_off),
                ) { onNavigate(SettingsRoute.Debug) }
            }
        }
    }
}
