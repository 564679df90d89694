/*
 * Reads all active notes from storage and keeps only checklists whose id differs from the given
 * one, in title order.
 */
package dev.lanrivik.simplenotes.ui.editor

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType

/**
 * Active checklist notes other than [currentId], sorted by title (case-insensitive).
 */
internal suspend fun NoteEditorViewModel.queryOtherChecklists(currentId: String): List<Note> {
        // sortedBy is stable, so titles that match after lowercasing keep the order storage
        // returned.
        return storage.loadActiveNotes()
            .filter { note ->
                note.noteType == NoteType.CHECKLIST && note.id != currentId
            }
            .sortedBy { note ->
                note.title.lowercase()
            }
    }
