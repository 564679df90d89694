package dev.lanrivik.simplenotes.models

/** How the items of a checklist are ordered; stored by name on the note. */
enum class ChecklistSortOption {
    MANUAL,
    CREATION_DATE,
    CREATION_DATE_DESC,
    ALPHABETICAL_ASC,
    ALPHABETICAL_DESC,
    UNCHECKED_FIRST,
    CHECKED_FIRST
}
