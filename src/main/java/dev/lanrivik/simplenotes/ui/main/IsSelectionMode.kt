package dev.lanrivik.simplenotes.ui.main

/**
 * Computed property: true if any notes or folders are selected.
 */
class IsSelectionMode {
    /**
     * One non-empty set is enough; both empty means no selection.
     */
    operator fun invoke(n: Set<String>, f: Set<String>): Boolean {
        return n.isNotEmpty() || f.isNotEmpty()
    }
}
