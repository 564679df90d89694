/*
 * Shared Compose building blocks for the settings pages: a scaffold with a back arrow, section
 * headers, info cards, full-width buttons, and rows for entries, switches and radio groups. Every
 * row and card uses 16dp horizontal padding, so their contents line up down a page. Entries,
 * switches and radio options all draw their text through the private title-and-subtitle helper.
 * None of these components holds state: values come in as parameters and changes go out through
 * callbacks, so the caller must store the new value for anything on screen to change.
 */
package dev.lanrivik.simplenotes.ui.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R

/** A settings page: top bar with [title] and a back arrow, then [content] with the inner padding. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScaffold(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow's content description comes from a string resource, so
                        // screen readers announce it in the user's language.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.content_description_back))
                    }
                },
            )
        },
        content = content,
    )
}

/**
 * A full-width card for plain text. The outer padding separates it from neighbouring items and the
 * inner padding keeps the text off the card edge.
 */
@Composable
fun SettingsInfoCard(text: String) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(text, Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Uses the primary colour. Its bottom padding is smaller than its top padding, so the header sits
 * closer to the items it introduces than to the items above.
 */
@Composable
fun SettingsSectionHeader(title: String) {
    Text(
        title,
        Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
    )
}

@Composable
fun SettingsButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The caller's modifier comes first and fillMaxWidth and padding are chained after it, so the
    // button always spans the width. When enabled is false, taps do nothing.
    Button(onClick, modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), enabled = enabled) {
        Text(text)
    }
}

/**
 * When subtitle is null, the second Text is left out entirely rather than drawn empty, so the row
 * is shorter.
 */
@Composable
private fun TitleAndSubtitle(title: String, subtitle: String?, modifier: Modifier) {
    Column(modifier) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** A row that opens something: [title] with an optional [subtitle]. */
@Composable
fun SettingsEntry(title: String, subtitle: String?, onClick: () -> Unit) =
    TitleAndSubtitle(title, subtitle, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp))

/** A switch row; the whole row toggles it. */
@Composable
fun SettingsSwitch(title: String, subtitle: String? = null, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // A tap anywhere on the row sends the inverted value, and the Switch also reports its own
    // taps. Both go only through the callback, so if the caller ignores it the switch does not
    // move.
    Row(
        Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the space left over, which pushes the Switch to the end of
        // the row.
        TitleAndSubtitle(title, subtitle, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * An option counts as selected when its value equals selectedValue by ==. If no option matches,
 * none is shown selected; if two options hold equal values, both are.
 */
@Composable
fun <T> SettingsRadioGroup(options: List<RadioOption<T>>, selectedValue: T, onValueSelected: (T) -> Unit) {
    Column {
        options.forEach { option ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(option.value == selectedValue, role = Role.RadioButton) { onValueSelected(option.value) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick is null, so the RadioButton does not take taps itself. The row's
                // selectable modifier handles the tap and reports the whole row as one radio
                // button to accessibility services.
                RadioButton(selected = option.value == selectedValue, onClick = null)
                TitleAndSubtitle(option.title, option.subtitle, Modifier.padding(start = 12.dp))
            }
        }
    }
}
