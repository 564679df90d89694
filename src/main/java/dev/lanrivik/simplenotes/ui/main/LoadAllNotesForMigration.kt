package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage

/**
 * Loads all notes for the checklist migration, using the storage's default
 * trash handling.
 *
 * @param storage The NotesStorage instance to load notes from
 * @return All loaded notes. The caller is responsible for further filtering.
 */
suspend fun loadAllNotesForMigration(storage: NotesStorage): List<Note> =
    storage.loadAllNotes()
