/*
 * Orders notes by title using whichever string comparator the caller supplies.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

internal class ByTitleWith(private val comparator: Comparator<String>) : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = comparator.compare(a.title, b.title)
}
