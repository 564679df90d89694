package dev.lanrivik.simplenotes.models

/**
 * Represents the type of a note.
 */
enum class NoteType {
    /** Normal note with text content */
    TEXT,
    /** Checklist note with checkable items */
    CHECKLIST
}
