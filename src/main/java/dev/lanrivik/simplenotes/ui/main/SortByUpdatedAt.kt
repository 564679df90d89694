/*
 * Orders notes by last update time, least recently updated first.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

internal class SortByUpdatedAt : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.updatedAt, b.updatedAt)
}
