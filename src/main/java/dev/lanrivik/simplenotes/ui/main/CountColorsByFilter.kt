/*
 * Narrows the notes to one note type according to the filter, then counts how many of the
 * remaining notes carry each color.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.NoteType

/**
 * Counts notes per color for a given note-type filter.
 */
internal fun countColorsByFilter(notes: List<Note>, filter: NoteFilter): Map<String?, Int> {
    val filtered = when (filter) {
        NoteFilter.ALL -> notes
        NoteFilter.TEXT_ONLY -> notes.filter { it.noteType == NoteType.TEXT }
        NoteFilter.CHECKLIST_ONLY -> notes.filter { it.noteType == NoteType.CHECKLIST }
    }
    // Colors with no notes are absent rather than zero, so two red notes and one uncolored note
    // give {"red"=2, null=1}, and no notes give an empty map.
    return filtered.groupingBy { it.color }.eachCount()
}
