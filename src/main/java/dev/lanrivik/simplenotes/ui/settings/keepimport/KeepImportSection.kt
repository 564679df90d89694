package dev.lanrivik.simplenotes.ui.settings.keepimport

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.utils.Logger
import androidx.compose.foundation.layout.Spacer

private const val TAG = "KeepImportSection"

/**
 * "Import from Google Keep takeout" section.
 *
 * Layout:
 *   1. `SettingsSectionHeader`
 *   2. Info card describing the import.
 *   3. Pick ZIP action button, backed by `ActivityResultContracts.GetContent()`.
 *
 * This composable owns only the `GetContent` launcher and does nothing with
 * the picked URI beyond forwarding it via [onZipPicked].
 */
@Composable
fun KeepImportSection(
    onZipPicked: (Uri) -> Unit,
    modifier: Modifier = Modifier,
) {
    // GetContent delivers null when the picker is dismissed without a choice, and that case
    // forwards nothing.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri != null) onZipPicked(uri)
    }

    // Keyed on launcher so SettingsButton gets the same lambda instance across recompositions,
    // rebuilt only when the launcher changes.
    val launch = remember(launcher) {
        {
            // Try the ZIP MIME type first; if launching fails, fall back to
            // any file type.
            try {
                launcher.launch("application/zip")
            } catch (e: Exception) {
                // Only the message is logged. The first exception is not rethrown.
                Logger.d(TAG, "ZIP MIME launch failed, retrying with */*: " + e.message)
                launcher.launch("*/*")
            }
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        SettingsSectionHeader(title = stringResource(R.string.keep_import_section_title))
        Spacer(Modifier.height(8.dp))

        SettingsInfoCard(
            text = stringResource(R.string.keep_import_section_description),
        )

        Spacer(Modifier.height(8.dp))

        SettingsButton(
            text = stringResource(R.string.keep_import_section_button_pick_zip),
            onClick = launch,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
