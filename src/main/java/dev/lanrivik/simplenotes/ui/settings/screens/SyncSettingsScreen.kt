/*
 * Renders the sync settings from two view-model flows: whether periodic sync is on and its
 * interval in minutes. The switch writes through setAutoSyncEnabled. The interval radio group
 * appears only while that switch is on and writes through setSyncInterval. When hasServerConfig()
 * is false, an info card and a button leading to the server screen come first, but the switch
 * below stays usable.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.RadioOption
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsRadioGroup
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch

/** Background sync on/off and its interval; points to the server screen while no server is set. */
@Composable
fun SyncSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit, onNavigateToServer: () -> Unit) {
    // collectAsState recomposes the screen on each value the flow emits, so the switch and the
    // group follow the view model rather than holding their own copy.
    val autoSync by viewModel.autoSyncEnabled.collectAsState()
    // A Long in minutes, compared with the option values 15L, 30L and 60L. A stored value outside
    // these matches none of the three options.
    val interval by viewModel.syncIntervalMinutes.collectAsState()
    SettingsScaffold(stringResource(R.string.sync_settings_title), onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            // hasServerConfig() is called during composition rather than collected as state, so
            // the card reflects the configuration as of the latest recomposition.
            if (!viewModel.hasServerConfig()) {
                SettingsInfoCard(stringResource(R.string.sync_no_server_message))
                SettingsButton(stringResource(R.string.server_settings_title), onNavigateToServer)
            }
            SettingsSectionHeader(stringResource(R.string.sync_section_triggers))
            // The switch hands its new value straight to setAutoSyncEnabled; what it displays
            // comes back through autoSync.
            SettingsSwitch(
                stringResource(R.string.sync_trigger_periodic_title),
                stringResource(R.string.sync_trigger_periodic_subtitle),
                autoSync,
                viewModel::setAutoSyncEnabled,
            )
            // Hiding the group does not reset interval, so the earlier choice shows again once
            // sync is switched back on.
            if (autoSync) {
                // Each option pairs a minute count with its label. Picking the 30-minute entry
                // passes 30L to setSyncInterval.
                SettingsRadioGroup(
                    listOf(
                        RadioOption(15L, stringResource(R.string.sync_interval_15min_title)),
                        RadioOption(30L, stringResource(R.string.sync_interval_30min_title)),
                        RadioOption(60L, stringResource(R.string.sync_interval_60min_title)),
                    ),
                    interval,
                    viewModel::setSyncInterval,
                )
            }
        }
    }
}
