package dev.lanrivik.simplenotes.ui.editor

/** Sort by createdAt descending (newest first) */
internal class ChecklistItemCreatedAtDescendingComparator : Comparator<ChecklistItemState> {
    /**
     * b before a reverses natural order, so the larger createdAt comes first.
     */
    override fun compare(a: ChecklistItemState, b: ChecklistItemState): Int =
        compareValues(b.createdAt, a.createdAt)
}
