package dev.lanrivik.simplenotes.utils

/**
 * Folder names become folder names on the WebDAV server, so they must be usable as a path segment.
 */
object FolderNameValidator {
    const val MAX_LENGTH = 64
    private val FORBIDDEN = charArrayOf('/', '\\', ':', '*', '?', '"', '<', '>', '|')

    fun isValid(name: String): Boolean {
        val trimmed = name.trim()
        return trimmed.isNotEmpty() &&
            trimmed.length <= MAX_LENGTH &&
            trimmed != "." && trimmed != ".." &&
            trimmed.none { it in FORBIDDEN || it.isISOControl() }
    }
}
