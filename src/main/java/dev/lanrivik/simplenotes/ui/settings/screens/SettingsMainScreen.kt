/*
 * Builds the settings home as a scrolling column of entries. Each entry pairs a string-resource
 * title with a SettingsRoute, and a tap hands that route to onNavigate. The Debug entry joins the
 * list only while devOptionsUnlocked is true.
 */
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
    // listOfNotNull drops the null made when devOptionsUnlocked is false, so Debug vanishes
    // without leaving a gap. The order of the pairs is the order shown on screen.
    val entries = listOfNotNull(
        R.string.language_settings_title to SettingsRoute.Language,
        R.string.server_settings_title to SettingsRoute.Server,
        R.string.sync_settings_title to SettingsRoute.Sync,
        R.string.markdown_settings_title to SettingsRoute.Markdown,
        R.string.backup_settings_title to SettingsRoute.Backup,
        R.string.settings_import_title to SettingsRoute.Import,
        R.string.trash_title to SettingsRoute.Trash,
        R.string.display_settings_title to SettingsRoute.Display,
        R.string.about_settings_title to SettingsRoute.About,
        if (devOptionsUnlocked) R.string.debug_settings_title to SettingsRoute.Debug else null,
    )
    // onFinish becomes the scaffold's back action. The scaffold's padding is applied before
    // verticalScroll so the scrolling content stays inside it.
    SettingsScaffold(stringResource(R.string.settings_title), onFinish) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            // Each Pair is destructured into its title resource and route. The title is resolved
            // with stringResource per entry, and the click lambda captures that entry's own route.
            entries.forEach { (title, route) -> SettingsEntry(stringResource(title), null) { onNavigate(route) } }
        }
    }
}
