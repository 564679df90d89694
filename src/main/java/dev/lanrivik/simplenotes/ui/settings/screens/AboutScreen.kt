/*
 * The About page plus two static sub-pages, Changelog and Contributors, reached through onNavigate
 * routes. On the About page, taps on the version line are counted in remembered state, with
 * countdown toasts on the last few taps. Reaching the limit sets the package-level
 * devOptionsUnlocked flag and sends a toast through viewModel.emitToast. The Changelog and
 * Contributors pages only show resource strings and the build's version name.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.BuildConfig
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsRoute
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.components.SettingsEntry
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.devOptionsUnlocked

/**
 * The number of taps on the version line needed to set devOptionsUnlocked.
 */
private const val TAPS_TO_UNLOCK = 7

/** App name and version (tapping the version seven times unlocks developer options), changelog, contributors. */
@Composable
fun AboutScreen(viewModel: SettingsViewModel, onNavigate: (SettingsRoute) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // The count is kept by remember, not rememberSaveable. It survives recomposition but starts
    // again at zero once the screen leaves composition.
    var taps by remember { mutableIntStateOf(0) }
    SettingsScaffold(stringResource(R.string.about_settings_title), onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            SettingsSectionHeader(stringResource(R.string.about_app_section))
            Text(stringResource(R.string.app_name), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(R.string.about_version, BuildConfig.VERSION_NAME),
                Modifier
                    .clickable {
                        // Once the options are unlocked, further taps do nothing and show no
                        // toast.
                        if (devOptionsUnlocked) return@clickable
                        taps++
                        val left = TAPS_TO_UNLOCK - taps
                        // Trace: taps 1 and 2 leave 6 and 5, and show no toast because the
                        // threshold is left < 5. Taps 3 to 6 leave 4 down to 1 and show a
                        // countdown. Tap 7 leaves 0 and unlocks.
                        if (left <= 0) {
                            devOptionsUnlocked = true
                            // The context is taken from LocalContext before the click, because the
                            // click lambda is not composable and cannot use stringResource.
                            viewModel.emitToast(context.getString(R.string.developer_options_unlocked))
                        } else if (left < TAPS_TO_UNLOCK - 2) {
                            viewModel.emitToast(context.resources.getString(R.string.developer_options_countdown, left))
                        }
                    }
                    .padding(16.dp),
            )
            SettingsEntry(stringResource(R.string.about_changelog_title), stringResource(R.string.about_changelog_subtitle)) {
                onNavigate(SettingsRoute.Changelog)
            }
            SettingsEntry(stringResource(R.string.contributors_title), stringResource(R.string.contributors_subtitle)) {
                onNavigate(SettingsRoute.Contributors)
            }
        }
    }
}

@Composable
fun ChangelogScreen(onBack: () -> Unit) {
    SettingsScaffold(stringResource(R.string.about_changelog_title), onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            SettingsSectionHeader(stringResource(R.string.update_changelog_title))
            // Shows the installed build's version name above the changelog text.
            Text(stringResource(R.string.about_version, BuildConfig.VERSION_NAME), Modifier.padding(horizontal = 16.dp))
            Text(stringResource(R.string.about_changelog_subtitle), Modifier.padding(16.dp))
        }
    }
}

@Composable
fun ContributorsScreen(onBack: () -> Unit) {
    SettingsScaffold(stringResource(R.string.contributors_title), onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            SettingsInfoCard(stringResource(R.string.contributors_subtitle))
            SettingsSectionHeader(stringResource(R.string.contributors_role_code))
            // Contributors are listed only by resource strings; nothing is loaded at runtime.
            Text(stringResource(R.string.about_developer_subtitle), Modifier.padding(16.dp))
        }
    }
}
