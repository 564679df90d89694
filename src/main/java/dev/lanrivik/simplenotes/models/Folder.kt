package dev.lanrivik.simplenotes.models

/**
 * Represents a folder for organizing notes.
 * @param name Folder name
 * @param color Optional color for UI display
 */
data class Folder(
    val name: String,
    val color: String? = null
)
