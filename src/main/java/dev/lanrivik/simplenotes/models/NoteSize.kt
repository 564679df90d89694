package dev.lanrivik.simplenotes.models

/**
 * Determines whether a note is displayed in small or large view.
 */
enum class NoteSize {
    /** Small note with compact preview */
    SMALL,
    /** Large note with full text display */
    LARGE;

    /**
     * Thresholds live in the companion, so they are read as NoteSize constants, not per enum
     * entry.
     */
    companion object {
        /** Maximum number of characters for automatic "Small" classification with text */
        const val SMALL_TEXT_THRESHOLD = 80

        /** Maximum number of checklist items for automatic "Small" classification */
        const val SMALL_CHECKLIST_THRESHOLD = 4
    }
}
