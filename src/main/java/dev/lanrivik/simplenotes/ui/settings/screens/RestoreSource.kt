package dev.lanrivik.simplenotes.ui.settings.screens

/**
 * Restore source selection.
 */
internal enum class RestoreSource { LocalFile, Server }
