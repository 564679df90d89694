/*
 * Keeps each notes-list widget's filter and sort choices in one DataStore file, under keys
 * prefixed with the app-widget id, so widgets never share settings. Values are stored as enum
 * names, and a key not yet written reads as the NotesListWidgetConfig default.
 */
package dev.lanrivik.simplenotes.widget

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.SortDirection
import dev.lanrivik.simplenotes.models.SortOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** What a notes-list widget shows: the type filter and the sort. */
data class NotesListWidgetConfig(
    val filter: NoteFilter = NoteFilter.ALL,
    val sortOption: SortOption = SortOption.UPDATED_AT,
    val sortDirection: SortDirection = SortDirection.DESCENDING,
)

private val Context.widgetConfigStore by preferencesDataStore("notes_list_widget_config")

object NoteWidgetConfigDataStore {
    /**
     * For widget 7, the filter key is "7_filter".
     */
    private fun key(id: Int, name: String) = stringPreferencesKey("${id}_$name")

    fun getConfigFlow(context: Context, id: Int): Flow<NotesListWidgetConfig> =
        context.applicationContext.widgetConfigStore.data.map { p ->
            val d = NotesListWidgetConfig()
            // A new widget therefore reads as ALL, UPDATED_AT and DESCENDING until something is
            // saved.
            NotesListWidgetConfig(
                p[key(id, "filter")]?.let { NoteFilter.valueOf(it) } ?: d.filter,
                p[key(id, "sort")]?.let { SortOption.valueOf(it) } ?: d.sortOption,
                p[key(id, "direction")]?.let { SortDirection.valueOf(it) } ?: d.sortDirection,
            )
        }

    suspend fun saveConfig(context: Context, id: Int, config: NotesListWidgetConfig) {
        // All three fields are written in one edit, so saving a single choice needs the other two
        // read first, as SetListConfigAction does.
        context.applicationContext.widgetConfigStore.edit { p ->
            p[key(id, "filter")] = config.filter.name
            p[key(id, "sort")] = config.sortOption.name
            p[key(id, "direction")] = config.sortDirection.name
        }
    }
}
