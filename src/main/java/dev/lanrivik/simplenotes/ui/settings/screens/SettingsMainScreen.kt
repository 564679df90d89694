package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsRoute
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.SettingsEntry
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.devOptionsUnlocked

/** The settings home: one entry per sub-screen; Debug only once developer options are unlocked. */
@Composable
fun SettingsMainScreen(viewModel: SettingsViewModel, onNavigate: (SettingsRoute) -> Unit, onFinish: () -> Unit) {
    val entries = listOfNotNull(
        R.string.settings_language to SettingsRoute.Language,
        R.string.settings_server to SettingsRoute.Server,
        R.string.settings_sync to SettingsRoute.Sync,
        R.string.settings_markdown to SettingsRoute.Markdown,
        R.string.settings_backup to SettingsRoute.Backup,
        R.string.settings_import_title to SettingsRoute.Import,
        R.string.trash_title to SettingsRoute.Trash,
        R.string.display_settings_title to SettingsRoute.Display,
        R.string.settings_about to SettingsRoute.About,
        if (devOptionsUnlocked) R.string.settings_debug to SettingsRoute.Debug else null,
    )
    SettingsScaffold(stringResource(R.string.settings_title), onFinish) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            entries.forEach { (title, route) -> SettingsEntry(stringResource(title), null) { onNavigate(route) } }
        }
    }
}
