/*
 * Orders notes by the declaration order of their note type enum.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

internal class SortByNoteType : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.noteType.ordinal, b.noteType.ordinal)
}
