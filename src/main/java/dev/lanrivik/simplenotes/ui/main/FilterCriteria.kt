package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.NoteFilter

/**
 * Pairs the current filter with the current criteria.
 */
internal fun filterCriteria(
    currentFilter: NoteFilter,
    currentCriteria: String
): Pair<NoteFilter, String> = currentFilter to currentCriteria
