/*
 * Orders notes by where their color sits in the palette's slot list, ascending.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.ui.theme.NoteColorPalette

internal class SortByColorSlot : Comparator<Note> {
    private fun slotIndex(note: Note): Int {
        val idx = NoteColorPalette.slots.indexOfFirst { it.hex == note.color }
        // Colors matching no slot sort after all matched ones.
        return if (idx >= 0) idx else Int.MAX_VALUE
    }
    override fun compare(a: Note, b: Note): Int = compareValues(slotIndex(a), slotIndex(b))
}
