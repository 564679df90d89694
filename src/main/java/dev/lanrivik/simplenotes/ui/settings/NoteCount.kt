/*
 * Counts the notes that loadActiveNotes returns from storage.
 */
package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.storage.NotesStorage

internal suspend fun noteCount(storage: NotesStorage): Int =
    storage.loadActiveNotes().size
