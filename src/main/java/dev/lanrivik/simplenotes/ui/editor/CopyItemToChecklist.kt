package dev.lanrivik.simplenotes.ui.editor

import dev.lanrivik.simplenotes.models.ChecklistItem
import java.util.UUID

/**
 * Appends a new unchecked item with [itemText] to the end of the checklist note [targetNoteId].
 * Returns false when the target note does not exist.
 */
internal suspend fun NoteEditorViewModel.copyItemToChecklist(
    targetNoteId: String,
    itemText: String
) : Boolean {
    val targetNote = storage.loadNote(targetNoteId) ?: return false
    val existingItems = targetNote.checklistItems ?: emptyList()
    // Orders 0, 1 and 4 give the new item order 5; a missing or empty list gives 0.
    val maxOrder = existingItems.maxOfOrNull { it.order } ?: -1
    val newItem = ChecklistItem(
        UUID.randomUUID().toString(),
        itemText,
        false,
        maxOrder + 1,
        maxOrder + 1,
        System.currentTimeMillis()
    )
    // Existing items keep their order and the new item goes last; updatedAt is reset.
    val updatedNote = targetNote.copy(
        updatedAt = System.currentTimeMillis(),
        syncStatus = pendingOrLocalOnly(targetNote.folderName),
        checklistItems = existingItems + newItem
    )
    storage.saveNote(updatedNote)
    return true
}
