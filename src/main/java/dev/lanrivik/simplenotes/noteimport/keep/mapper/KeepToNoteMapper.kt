/*
 * Builds a new Note from a parsed Keep note, taking the note id, each checklist item id and the
 * device id from injected providers. A non-empty list content makes a checklist note with an empty
 * text body; otherwise the text content is kept and no items are set.
 */
package dev.lanrivik.simplenotes.noteimport.keep.mapper

import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.noteimport.keep.parser.KeepNote
import dev.lanrivik.simplenotes.ui.theme.NoteColorPalette

/** A Keep note as a new [Note]: list items make a checklist, the colour a palette slot; a trashed one is trashed. */
class KeepToNoteMapper(
    private val deviceIdProvider: () -> String,
    private val uuidGenerator: () -> String,
) {
    fun map(keep: KeepNote): Note {
        val now = System.currentTimeMillis()
        // Keep timestamps are microseconds, divided by 1000 for milliseconds, e.g. 2500000 becomes
        // 2500. A missing creation time falls back to now, and a missing edit time to the creation
        // time.
        val created = if (keep.createdTimestampUsec > 0) keep.createdTimestampUsec / 1000 else now
        val updated = if (keep.userEditedTimestampUsec > 0) keep.userEditedTimestampUsec / 1000 else created
        val items = keep.listContent?.takeIf { it.isNotEmpty() }?.mapIndexed { i, item ->
            ChecklistItem(uuidGenerator(), item.text, item.isChecked, i, i, created)
        }
        // A colour is set only for a Keep name in KEEP_COLORS, matched case-insensitively; first
        // throws if the palette lacks a slot of that name.
        return Note(
            id = uuidGenerator(),
            title = keep.title.trim(),
            content = if (items == null) keep.textContent else "",
            noteType = if (items == null) NoteType.TEXT else NoteType.CHECKLIST,
            checklistItems = items,
            color = KEEP_COLORS[keep.color?.uppercase()]?.let { name -> NoteColorPalette.slots.first { it.name == name }.hex },
            isPinned = keep.isPinned,
            createdAt = created,
            updatedAt = updated,
            deviceId = deviceIdProvider(),
            syncStatus = SyncStatus.PENDING,
            trashedAt = if (keep.isTrashed) now else null,
        )
    }

    private companion object {
        /** Keep colour names to palette slot names; DEFAULT (and unknown ones) stay uncoloured. */
        val KEEP_COLORS = mapOf(
            "RED" to "red", "ORANGE" to "orange", "BROWN" to "orange", "YELLOW" to "yellow", "GREEN" to "green",
            "TEAL" to "teal", "BLUE" to "blue", "CERULEAN" to "blue", "PURPLE" to "purple", "PINK" to "pink",
            "GRAY" to "gray",
        )
    }
}
