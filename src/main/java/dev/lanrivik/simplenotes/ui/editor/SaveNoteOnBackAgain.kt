package dev.lanrivik.simplenotes.ui.editor

import dev.lanrivik.simplenotes.models.Note

internal suspend fun NoteEditorViewModel.saveNoteOnBackAgain(note: Note) {
            // Saves the note exactly as given; no timestamp or sync status changes here.
            storage.saveNote(note)
        }
