package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Folder
import dev.lanrivik.simplenotes.models.Note

/**
 * Per-folder note count. Folders with no notes still appear with a
 * count of 0 (the iteration is over `folders`, not over `notes`).
 */
internal fun folderNoteCounts(
    notes: List<Note>,
    folders: List<Folder>
): Map<String, Int> = folders.associate { folder ->
    var count = 0
    // Exact name match, so root notes (null folderName) are never counted. Duplicate folder names
    // collapse to one key.
    for (note in notes) if (note.folderName == folder.name) count++
    folder.name to count
}
