/*
 * Turns stored notes and a widget's saved filter and sort choices into a home-screen notes list.
 * applyFilterAndSort filters by type, sorts, moves pinned notes to the front and caps the size, in
 * that order. NotesListWidget reads the persisted config once per session and passes it, with the
 * editing flag from Glance state, to the content composable.
 */
package dev.lanrivik.simplenotes.widget

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.state.PreferencesGlanceStateDefinition
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SortDirection
import dev.lanrivik.simplenotes.models.SortOption
import dev.lanrivik.simplenotes.ui.main.SortByColorSlot
import kotlinx.coroutines.flow.first

/**
 * Upper bound on notes returned by applyFilterAndSort; it is applied only after pinned notes are
 * moved to the front.
 */
private const val NOTES_LIST_WIDGET_MAX_NOTES = 50

/**
 * Apply all filter + sort settings to a list of notes.
 * Pure function.
 */
fun applyFilterAndSort(
    notes: List<Note>,
    filter: NoteFilter,
    sortOption: SortOption,
    sortDirection: SortDirection,
): List<Note> {
    // 1. Type filter
    val filtered = when (filter) {
        NoteFilter.ALL   -> notes
        NoteFilter.TEXT_ONLY      -> notes.filter { it.noteType == NoteType.TEXT }
        NoteFilter.CHECKLIST_ONLY -> notes.filter { it.noteType == NoteType.CHECKLIST }
    }

    // 2. Sort
    val comparator: Comparator<Note> = when (sortOption) {
        SortOption.NOTE_TYPE -> {
            val byNoteType = Comparator<Note> { a, b ->
                compareValues(a.noteType.ordinal, b.noteType.ordinal)
            }
            // Newest updatedAt first within the same type; DESCENDING reverses this whole
            // comparator, so ties then fall back to oldest first.
            val byDateFallback = Comparator<Note> { a, b ->
                compareValues(b.updatedAt, a.updatedAt)
            }
            Comparator { a, b ->
                val c1 = byNoteType.compare(a, b)
                if (c1 != 0) c1 else byDateFallback.compare(a, b)
            }
        }
        // Case-insensitive, so "apple" sorts before "Banana".
        SortOption.TITLE      -> compareBy(String.CASE_INSENSITIVE_ORDER) { n -> n.title }
        SortOption.CREATED_AT -> compareBy { n -> n.createdAt }
        SortOption.UPDATED_AT -> compareBy { n -> n.updatedAt }
        SortOption.COLOR      -> SortByColorSlot()
    }
    // Both branches sort stably, and the pinned split that follows uses filter, which keeps this
    // order; a note whose isPinned is null counts as unpinned. With 60 notes and 5 pinned, the
    // result is those 5 followed by the first 45 unpinned.
    val sorted = when (sortDirection) {
        SortDirection.ASCENDING  -> filtered.sortedWith(comparator)
        SortDirection.DESCENDING -> filtered.sortedWith(comparator.reversed())
    }

    // 3. Pinned first (preserves relative order within each group)
    val result = sorted.filter { it.isPinned == true } + sorted.filter { it.isPinned != true }

    // 4. Cap the number of notes shown
    return result.take(NOTES_LIST_WIDGET_MAX_NOTES)
}

/**
 * Glance widget showing a filtered and sorted list of notes.
 */
class NotesListWidget : GlanceAppWidget() {

    override val stateDefinition = PreferencesGlanceStateDefinition

    /**
     * Exact mode composes the content for each exact size the host reports.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Load persisted filter/sort from DataStore
        val config = NoteWidgetConfigDataStore.getConfigFlow(context, id.hashCode()).first()

        provideContent {
            GlanceTheme {
                val prefs      = currentState<Preferences>()
                // Read inside composition, so changes to this Glance state recompose the widget; a
                // missing key means not editing.
                val isEditing  = prefs[NoteWidgetState.KEY_EDITING] ?: false

                // Filter/sort come from the persisted widget config
                val filter        = config.filter
                val sortOption    = config.sortOption
                val sortDirection = config.sortDirection

                NotesListWidgetContent(
                    currentFilter        = filter,
                    currentSortOption    = sortOption,
                    currentSortDirection = sortDirection,
                    isEditing            = isEditing,
                )
            }
        }
    }
}
