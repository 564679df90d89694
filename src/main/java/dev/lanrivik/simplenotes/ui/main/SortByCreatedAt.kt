/*
 * Orders notes by creation time, oldest first.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

internal class SortByCreatedAt : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.createdAt, b.createdAt)
}
