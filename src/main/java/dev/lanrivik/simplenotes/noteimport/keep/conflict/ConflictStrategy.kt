/*
 * How ConflictResolver.resolve treats an imported note matching a local note.
 */
package dev.lanrivik.simplenotes.noteimport.keep.conflict

enum class ConflictStrategy {
    SKIP,
    REPLACE,
    ALWAYS_CREATE
}
