/*
 * Wraps another comparator and breaks its ties by putting the more recently updated note first;
 * both items must be Note instances.
 */
package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

internal class MainViewModelSortNotesComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        return compareValues((b as Note).updatedAt, (a as Note).updatedAt)
    }
}
