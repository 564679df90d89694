/*
 * A developer options page with a single switch bound to the view model's syncDebugLogging flow.
 * Toggling calls setSyncDebugLogging, and the switch only moves when the flow emits the new value.
 */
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
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch

/** Developer options: the sync debug logging that [dev.lanrivik.simplenotes.utils.Logger.d] obeys. */
@Composable
fun DebugSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the page each time the flow emits, so a change made elsewhere also
    // shows here.
    val logging by viewModel.syncDebugLogging.collectAsState()
    SettingsScaffold(stringResource(R.string.debug_settings_title), onBack) { padding ->
        Column(Modifier.padding(padding)) {
            SettingsSectionHeader(stringResource(R.string.debug_sync_section))
            // The arguments are positional: title, subtitle, checked state, and the change
            // callback.
            SettingsSwitch(
                stringResource(R.string.debug_sync_debug_logging_title),
                stringResource(R.string.debug_sync_debug_logging_subtitle),
                logging,
                viewModel::setSyncDebugLogging,
            )
        }
    }
}
