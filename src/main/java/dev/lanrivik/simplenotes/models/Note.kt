package dev.lanrivik.simplenotes.models

import java.util.UUID

/**
 * A note: plain text or a checklist. Stored, synced and backed up as JSON (Gson); every field has a
 * default so that Gson fills fields missing from older files.
 *
 * @param checklistSortOption name of the [ChecklistSortOption] the checklist is shown with
 * @param isPinned pinned notes are listed first
 * @param trashedAt set while the note is in the trash
 * @param deviceId the device that created the note
 */
data class Note(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val content: String = "",
    val noteType: NoteType = NoteType.TEXT,
    val checklistItems: List<ChecklistItem>? = null,
    val checklistSortOption: String? = null,
    val folderName: String? = null,
    val color: String? = null,
    val isPinned: Boolean? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val deviceId: String = "",
    val syncStatus: SyncStatus = SyncStatus.LOCAL_ONLY,
    val trashedAt: Long? = null,
)
