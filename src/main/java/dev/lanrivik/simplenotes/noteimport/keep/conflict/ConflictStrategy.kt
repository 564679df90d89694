package dev.lanrivik.simplenotes.noteimport.keep.conflict

/** What an import does with a note that already exists. */
enum class ConflictStrategy {
    SKIP,
    REPLACE,
    ALWAYS_CREATE
}
