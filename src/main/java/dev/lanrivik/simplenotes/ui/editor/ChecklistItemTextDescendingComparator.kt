package dev.lanrivik.simplenotes.ui.editor

/** Sort by text descending (Z→A), case-insensitive */
internal class ChecklistItemTextDescendingComparator : Comparator<ChecklistItemState> {
    /**
     * Arguments are swapped (b before a) for Z→A order; lowercasing puts "apple" before "Banana"
     * in ascending terms.
     */
    override fun compare(a: ChecklistItemState, b: ChecklistItemState): Int =
        compareValues(b.text.lowercase(), a.text.lowercase())
}
