package dev.lanrivik.simplenotes.widget

import dev.lanrivik.simplenotes.models.Note

/**
 * Swapping b and a in compareValues reverses the natural order.
 */
internal class NotesByUpdatedAtDescending : Comparator<Note> {
    // Last modified date (newest first)
    override fun compare(a: Note, b: Note) = compareValues(b.updatedAt, a.updatedAt)
}
