/*
 * Draws the notes-list widget and handles its taps. The content reads the widget's filter and sort
 * from NoteWidgetConfigDataStore, using the values passed in until the store's first value
 * arrives. It then either lists the active notes filtered and sorted that way, each opening the
 * editor, or, in edit mode, shows three rows of choices. A choice tap runs SetListConfigAction,
 * which stores the choice and redraws the widget. The header button runs ToggleEditingAction,
 * which flips the editing flag in the widget's Glance state and redraws.
 */
package dev.lanrivik.simplenotes.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.Button
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalGlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.SortDirection
import dev.lanrivik.simplenotes.models.SortOption
import dev.lanrivik.simplenotes.storage.NotesStorage
import kotlinx.coroutines.flow.first

/**
 * Carries a choice to SetListConfigAction as "EnumSimpleName:VALUE", for example
 * "SortOption:UPDATED_AT".
 */
private val CHOICE = ActionParameters.Key<String>("choice")

/** The notes-list widget: the notes as configured, or in edit mode the filter and sort choices. */
@Composable
fun NotesListWidgetContent(
    currentFilter: NoteFilter,
    currentSortOption: SortOption,
    currentSortDirection: SortDirection,
    isEditing: Boolean,
) {
    val context = LocalContext.current
    // The int id keys the store, so each placed widget keeps its own choices.
    val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(LocalGlanceId.current)
    // Choices made in edit mode arrive through the store; the notes are read again on each update.
    val config by remember { NoteWidgetConfigDataStore.getConfigFlow(context, appWidgetId) }
        .collectAsState(NotesListWidgetConfig(currentFilter, currentSortOption, currentSortDirection))
    currentState<Preferences>()
    Column(GlanceModifier.fillMaxSize().background(GlanceTheme.colors.widgetBackground).padding(8.dp)) {
        Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(context.getString(R.string.notes_list_widget_name), GlanceModifier.defaultWeight(),
                TextStyle(GlanceTheme.colors.onSurface, 16.sp, FontWeight.Bold))
            // The same button enters and leaves edit mode. Leaving shows the save label, though
            // each choice was already stored when it was tapped.
            Button(context.getString(if (isEditing) R.string.notes_list_widget_config_save else R.string.notes_list_widget_config_title),
                actionRunCallback<ToggleEditingAction>())
        }
        if (isEditing) {
            ChoiceRow(context, R.string.notes_list_widget_config_filter_label, config.filter,
                listOf(R.string.filter_all, R.string.filter_text_only, R.string.filter_checklist_only))
            ChoiceRow(context, R.string.notes_list_widget_config_sort_label, config.sortOption,
                listOf(R.string.sort_by_type, R.string.sort_by_name, R.string.sort_by_created, R.string.sort_by_updated, R.string.sort_by_color))
            ChoiceRow(context, null, config.sortDirection, listOf(R.string.sort_ascending, R.string.sort_descending))
            // Edit mode shows only the choices, so the notes are not loaded.
            return@Column
        }
        // Only active notes reach the filter and sort.
        val notes = applyFilterAndSort(NotesStorage(context).loadActiveNotes(), config.filter, config.sortOption, config.sortDirection)
        // An empty result, whether from no notes or from a filter that excludes them all, shows
        // the empty-list text.
        if (notes.isEmpty()) Text(context.getString(R.string.notes_list_widget_empty), style = TextStyle(GlanceTheme.colors.onSurface))
        else LazyColumn {
            // Item ids come from the hash of the note id, because Glance takes Long item ids.
            items(notes, itemId = { it.id.hashCode().toLong() }) { note ->
                Column(GlanceModifier.fillMaxWidth().padding(vertical = 4.dp).clickable(actionStartActivity(editorIntent(context, note)))) {
                    Text(note.title.ifBlank { context.getString(R.string.untitled) },
                        style = TextStyle(GlanceTheme.colors.onSurface, 14.sp, FontWeight.Bold), maxLines = 1)
                    Text(note.widgetPreview(), style = TextStyle(GlanceTheme.colors.onSurfaceVariant, 12.sp), maxLines = 2)
                }
            }
        }
    }
}

/** One labelled row of choices for the enum of [current]; labels in the enum's order. */
@Composable
private fun <E : Enum<E>> ChoiceRow(context: Context, label: Int?, current: E, labels: List<Int>) {
    if (label != null) Text(context.getString(label), style = TextStyle(GlanceTheme.colors.onSurface, 12.sp), modifier = GlanceModifier.padding(top = 4.dp))
    Row(GlanceModifier.fillMaxWidth()) {
        // Labels are matched to enum constants by position. labels must have an entry for every
        // constant, in declaration order, or labels[i] goes out of range.
        current.declaringJavaClass.enumConstants!!.forEachIndexed { i, e ->
            val selected = e == current
            // Each cell carries its enum's simple name and value, so NoteFilter.ALL becomes
            // "NoteFilter:ALL".
            Text(context.getString(labels[i]),
                GlanceModifier.defaultWeight().padding(4.dp)
                    .background(if (selected) GlanceTheme.colors.primaryContainer else GlanceTheme.colors.widgetBackground)
                    .clickable(actionRunCallback<SetListConfigAction>(actionParametersOf(CHOICE to "${e.declaringJavaClass.simpleName}:${e.name}"))),
                TextStyle(GlanceTheme.colors.onSurface, 12.sp, if (selected) FontWeight.Bold else FontWeight.Normal), maxLines = 1)
        }
    }
}

/** Stores one choice of the edit mode ("EnumName:VALUE") in the widget's config. */
class SetListConfigAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val id = GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        // The current config is read first so the two fields not chosen are kept when all three
        // are saved.
        val c = NoteWidgetConfigDataStore.getConfigFlow(context, id).first()
        // "SortOption:UPDATED_AT" splits into the type SortOption and the value UPDATED_AT.
        val (type, value) = parameters[CHOICE]!!.split(":")
        // Any type name other than NoteFilter or SortOption is read as a SortDirection value.
        NoteWidgetConfigDataStore.saveConfig(context, id, when (type) {
            NoteFilter::class.simpleName -> c.copy(filter = NoteFilter.valueOf(value))
            SortOption::class.simpleName -> c.copy(sortOption = SortOption.valueOf(value))
            else -> c.copy(sortDirection = SortDirection.valueOf(value))
        })
        // Saving alone doesn't redraw; this update makes the widget compose again with the new
        // choice.
        NotesListWidget().update(context, glanceId)
    }
}

class ToggleEditingAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // A missing flag counts as false, so the first tap enters edit mode.
        updateAppWidgetState(context, glanceId) { it[NoteWidgetState.KEY_EDITING] = it[NoteWidgetState.KEY_EDITING] != true }
        NotesListWidget().update(context, glanceId)
    }
}
