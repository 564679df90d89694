package dev.lanrivik.simplenotes.models

/** Sort key of the notes list and the list widget. */
enum class SortOption {
    NOTE_TYPE,
    TITLE,
    CREATED_AT,
    UPDATED_AT,
    COLOR
}
