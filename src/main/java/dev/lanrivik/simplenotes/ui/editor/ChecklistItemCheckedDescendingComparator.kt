package dev.lanrivik.simplenotes.ui.editor

/** Sort by checked descending (checked items first) */
internal class ChecklistItemCheckedDescendingComparator : Comparator<ChecklistItemState> {
    /**
     * false sorts below true, so swapping the arguments puts checked items first.
     */
    override fun compare(a: ChecklistItemState, b: ChecklistItemState): Int =
        compareValues(b.isChecked, a.isChecked)
}
