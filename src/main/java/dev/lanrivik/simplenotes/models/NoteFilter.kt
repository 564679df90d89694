package dev.lanrivik.simplenotes.models

/** Note-type filter of the notes list and the list widget. */
enum class NoteFilter {
    ALL,
    TEXT_ONLY,
    CHECKLIST_ONLY
}
