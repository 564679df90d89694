/*
 * Wraps a comparator so ties fall back to update time, newest first.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

internal class ThenByUpdatedAtDescending(private val comparator: Comparator<Note>) : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int {
        val primary = comparator.compare(a, b)
        if (primary != 0) return primary
        // Arguments are swapped to make this tiebreak descending.
        return compareValues(b.updatedAt, a.updatedAt)
    }
}
