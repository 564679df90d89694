package dev.lanrivik.simplenotes.ui.settings.screens

/**
 * Restore source selection.
 */
private enum class RestoreSource { LocalFile, Server }
