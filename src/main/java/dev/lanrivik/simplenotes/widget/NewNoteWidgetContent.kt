/*
 * Draws the new-note widget, a centred row of two buttons that each start the editor on a new
 * note, one of type TEXT and one of type CHECKLIST. The note widgets also build their editor
 * launches through editorIntent, so the editor always reads the same two extras.
 */
package dev.lanrivik.simplenotes.widget

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.Button
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.ui.editor.NoteEditorActivity

@Composable
fun NewNoteWidgetContent(context: Context) {
    Row(GlanceModifier.fillMaxSize().background(GlanceTheme.colors.widgetBackground).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalAlignment = Alignment.CenterVertically) {
        // With note null, the id extra is null and the type comes from the argument, so the editor
        // starts a fresh note of that type.
        Button(context.getString(R.string.new_note_widget_btn_note),
            actionStartActivity(editorIntent(context, null, NoteType.TEXT)))
        Button(context.getString(R.string.new_note_widget_btn_checklist),
            actionStartActivity(editorIntent(context, null, NoteType.CHECKLIST)), GlanceModifier.padding(start = 8.dp))
    }
}

/** Opens [note] in the editor, or a new note of [type]. */
internal fun editorIntent(context: Context, note: Note?, type: NoteType? = note?.noteType): Intent =
    Intent(context, NoteEditorActivity::class.java)
        .putExtra(NoteEditorActivity.EXTRA_NOTE_ID, note?.id)
        .putExtra(NoteEditorActivity.EXTRA_NOTE_TYPE, type?.name)
