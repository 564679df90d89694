/*
 * Holds the two directions, ascending and descending, a sort can take.
 */
package dev.lanrivik.simplenotes.models

enum class SortDirection {
    ASCENDING,
    DESCENDING
}
