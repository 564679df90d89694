package dev.lanrivik.simplenotes.ui.editor

/** Sort by createdAt descending (newest first) */
internal class ChecklistItemCreatedAtDescendingComparator2 : Comparator<ChecklistItemState> {
    /**
     * Swapped arguments make the larger createdAt sort first.
     */
    override fun compare(a: ChecklistItemState, b: ChecklistItemState): Int =
        compareValues(b.createdAt, a.createdAt)
}
