/*
 * Renders a home-screen widget for a single stored note and handles taps on it. Each update reads
 * the widget's Preferences state (note id, lock, opacity, font scale and options flag), loads the
 * note from NotesStorage, and draws its title and preview. A missing or trashed note gives a
 * message instead, and tapping it runs OpenConfigAction. Taps on an unlocked widget run
 * ToggleOptionsAction, which flips the options flag in that state and then asks for a redraw, so
 * each state write comes before its update call.
 */
package dev.lanrivik.simplenotes.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.Button
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.ActionParameters
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.storage.NotesStorage

/** One note, chosen in [NoteWidgetConfigActivity]; a tap shows its options, or opens a locked widget's note. */
class NoteWidget : GlanceAppWidget() {

    /**
     * The Preferences state definition lets currentState<Preferences>() and updateAppWidgetState
     * read and write this widget's NoteWidgetState keys.
     */
    override val stateDefinition = PreferencesGlanceStateDefinition

    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                NoteWidgetContent(context)
            }
        }
    }
}

@Composable
private fun NoteWidgetContent(context: Context) {
    // State and note are read here on every update, so an edited note shows after the next update.
    val prefs = currentState<Preferences>()
    // A note with trashedAt set counts as missing, so trashing the note turns the widget into the
    // not-found message.
    val note = prefs[NoteWidgetState.KEY_NOTE_ID]?.let { NotesStorage(context).loadNote(it) }?.takeIf { it.trashedAt == null }
    if (note == null) {
        // No stored id means the widget was never configured. An id whose note can't be loaded or
        // is trashed gives the not-found text instead.
        val text = if (prefs[NoteWidgetState.KEY_NOTE_ID] == null) R.string.widget_tap_to_reconfigure else R.string.widget_note_not_found
        Text(context.getString(text), GlanceModifier.fillMaxSize().background(GlanceTheme.colors.widgetBackground)
            .padding(12.dp).clickable(actionRunCallback<OpenConfigAction>()))
        return
    }
    // Unset scale and opacity fall back to 1. With a scale of 1.25, the title is 20 sp and the
    // preview 17.5 sp.
    val scale = prefs[NoteWidgetState.KEY_FONT_SCALE] ?: 1f
    val base = note.color?.let { Color(android.graphics.Color.parseColor(it)) } ?: Color.White
    val textColor = ColorProvider(Color.Black)
    val locked = prefs[NoteWidgetState.KEY_LOCKED] ?: false
    // A locked widget opens the editor on a tap and never shows the options row. An unlocked
    // widget's tap only toggles that row.
    val onTap = if (locked) actionStartActivity(editorIntent(context, note)) else actionRunCallback<ToggleOptionsAction>()
    Column(GlanceModifier.fillMaxSize().background(base.copy(alpha = prefs[NoteWidgetState.KEY_OPACITY] ?: 1f))
        .padding(12.dp).clickable(onTap)) {
        if (!locked && prefs[NoteWidgetState.KEY_SHOW_OPTIONS] == true) {
            Row {
                Button(context.getString(R.string.edit_note), actionStartActivity(editorIntent(context, note)))
                Button(context.getString(R.string.widget_config_title), actionRunCallback<OpenConfigAction>(),
                    GlanceModifier.padding(start = 8.dp))
            }
        }
        if (note.title.isNotBlank()) {
            Text(note.title, style = TextStyle(textColor, (16 * scale).sp, FontWeight.Bold))
        }
        Text(note.widgetPreview(), style = TextStyle(textColor, (14 * scale).sp))
    }
}

/** The note's text, or its checklist items in their order, one line each with a check box. */
internal fun Note.widgetPreview(): String =
    if (noteType != NoteType.CHECKLIST) content
    else checklistItems.orEmpty().sortedBy { it.order }.joinToString("\n") { (if (it.isChecked) "☑ " else "☐ ") + it.text }

class ToggleOptionsAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // A missing flag counts as false, so the first tap turns the options on and the next turns
        // them off.
        updateAppWidgetState(context, glanceId) { it[NoteWidgetState.KEY_SHOW_OPTIONS] = it[NoteWidgetState.KEY_SHOW_OPTIONS] != true }
        // Writing the state alone does not redraw the widget; this update makes it compose again
        // with the flipped flag.
        NoteWidget().update(context, glanceId)
    }
}
