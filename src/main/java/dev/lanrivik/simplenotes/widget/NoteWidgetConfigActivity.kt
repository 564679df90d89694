/*
 * Configures one note widget. The launcher starts the activity with an app-widget id, and the
 * screen lists the active notes so the user can pick one along with lock, opacity and font scale.
 * Saving writes these to that widget's Glance state, redraws the widget and returns RESULT_OK. The
 * screen is built only after the widget's current state has been read, so it opens with the saved
 * choices, or with defaults for a new widget. NoteSelectionCard draws one note, highlighted when
 * selected.
 */
package dev.lanrivik.simplenotes.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.lifecycle.lifecycleScope
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.ui.theme.Dimensions
import dev.lanrivik.simplenotes.ui.theme.SimpleNotesTheme
import kotlinx.coroutines.launch

/** Chooses the note (lock, opacity, font size) of the [NoteWidget] [AppWidgetManager.EXTRA_APPWIDGET_ID]. */
class NoteWidgetConfigActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without the extra yields INVALID_APPWIDGET_ID, and the activity then finishes
        // at once.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // The launcher expects the same widget id back in the result, whether the activity is
        // cancelled or saved.
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Backing out leaves the launcher's widget unplaced.
        setResult(RESULT_CANCELED, result)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // Maps the platform int id to the GlanceId that the state and update calls below need.
        val glanceId = GlanceAppWidgetManager(this).getGlanceIdBy(appWidgetId)
        // Only active notes are offered, ordered with NotesByUpdatedAtDescending.
        val notes = NotesStorage(this).loadActiveNotes().sortedWith(NotesByUpdatedAtDescending())
        lifecycleScope.launch {
            // getAppWidgetState suspends, so it runs in a coroutine. setContent waits for it,
            // which lets the controls start from what is saved.
            val prefs = getAppWidgetState<Preferences>(this@NoteWidgetConfigActivity, PreferencesGlanceStateDefinition, glanceId)
            // save writes every key at once, so picking a note also stores the current lock,
            // opacity and scale. It also clears the options flag, so the widget comes back in its
            // plain view.
            val save: (String, Boolean, Float, Float) -> Unit = { noteId, lock, opacity, fontScale ->
                lifecycleScope.launch {
                    updateAppWidgetState(this@NoteWidgetConfigActivity, glanceId) {
                        it[NoteWidgetState.KEY_NOTE_ID] = noteId
                        it[NoteWidgetState.KEY_LOCKED] = lock
                        it[NoteWidgetState.KEY_OPACITY] = opacity
                        it[NoteWidgetState.KEY_FONT_SCALE] = fontScale
                        it[NoteWidgetState.KEY_SHOW_OPTIONS] = false
                    }
                    // The update follows the state write so the redrawn widget reads the new note.
                    // RESULT_OK then replaces the earlier cancel before finish.
                    NoteWidget().update(this@NoteWidgetConfigActivity, glanceId)
                    setResult(RESULT_OK, result)
                    finish()
                }
            }
            setContent { SimpleNotesTheme { ConfigScreen(notes, prefs, save) } }
        }
    }
}

@Composable
private fun ConfigScreen(notes: List<Note>, prefs: Preferences, save: (String, Boolean, Float, Float) -> Unit) {
    // Unset keys start the screen as for a fresh widget: no note selected, unlocked, opacity 1 and
    // font scale 1.
    val selectedId = remember { mutableStateOf(prefs[NoteWidgetState.KEY_NOTE_ID]) }
    val lock = remember { mutableStateOf(prefs[NoteWidgetState.KEY_LOCKED] ?: false) }
    val opacity = remember { mutableFloatStateOf(prefs[NoteWidgetState.KEY_OPACITY] ?: 1f) }
    val fontScale = remember { mutableFloatStateOf(prefs[NoteWidgetState.KEY_FONT_SCALE] ?: 1f) }
    // Both are rebuilt only when the notes list changes. They receive the same mutable states as
    // the controls above, so items and controls work on one selection and one set of settings.
    val content = remember(notes) { ItemContent(notes, save, selectedId, lock, opacity, fontScale) }
    val keyAt = remember(notes) { ItemKeyAt({ it.id }, notes) }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.padding(Dimensions.spacingMedium), verticalArrangement = Arrangement.spacedBy(Dimensions.spacingMedium)) {
            Text(stringResource(R.string.widget_config_title), style = MaterialTheme.typography.titleLarge)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.widget_lock_label))
                    Text(stringResource(R.string.widget_lock_description), style = MaterialTheme.typography.bodySmall)
                }
                Switch(lock.value, { lock.value = it })
            }
            Text(stringResource(R.string.widget_opacity_label))
            // Opacity stays between 0.2 and 1 and becomes the alpha of the widget background. Font
            // scale stays between 0.8 and 1.6 and multiplies the widget's text sizes.
            Slider(opacity.floatValue, { opacity.floatValue = it }, valueRange = 0.2f..1f)
            Text(stringResource(R.string.widget_font_size_label))
            Slider(fontScale.floatValue, { fontScale.floatValue = it }, valueRange = 0.8f..1.6f)
            Text(stringResource(R.string.widget_config_hint), style = MaterialTheme.typography.bodySmall)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // keyAt must return a non-null key for every index, because the !! throws while
                // the list is laid out otherwise.
                items(notes.size, key = { keyAt(it)!! }, contentType = ItemContentTypeAt(ItemsDefaultContentType, notes)) { content(this, it) }
            }
        }
    }
}

@Composable
fun NoteSelectionCard(note: Note, isSelected: Boolean, onClick: () -> Unit?) {
    // A selected note shows the primary-container colour with a 2 dp primary border; any other
    // note uses surfaceVariant with no border.
    Card({ onClick() }, Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant),
        border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null) {
        Column(Modifier.padding(12.dp)) {
            Text(note.title.ifBlank { stringResource(R.string.untitled) }, fontWeight = FontWeight.Bold)
            Text(note.widgetPreview(), maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        }
    }
}
