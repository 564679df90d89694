package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.sync.PendingServerDeletions

/**
 * Move notes to trash and delete folders by name. Notes in deleted folders
 * are moved out of the folder first (folderName = null).
 */
internal suspend fun deleteSelection(
    notesToTrash: List<Note>,
    model: MainViewModel,
    notesToRoot: List<Note>,
    folderNames: Set<String>,
    localOnlyDeleted: Set<String>
) {
    // Trashed notes whose folder is deleted in this same call are stored with no folder.
    val adjustedNotes = notesToTrash.map { note ->
        if (note.folderName != null && note.folderName in folderNames) {
            note.copy(folderName = null)
        } else {
            note
        }
    }
    model.trashManager.moveToTrash(adjustedNotes)

    notesToRoot.forEach { note ->
        model.storage.moveNote(note.id, null)
        // Queue the note's previous location as a move for the server
        if (note.syncStatus != SyncStatus.LOCAL_ONLY) {
            model.pendingServerDeletions.add(
                listOf(
                    PendingServerDeletions.PendingDeletion(
                        filename = note.id,
                        originalFolderPath = note.folderName,
                        isMove = true
                    )
                )
            )
        }
    }

    // Runs after the notes are trashed or moved to root, so each folder is emptied before it is
    // deleted. Names in localOnlyDeleted keep deleteServerRemote false.
    folderNames.forEach { folderName ->
        model.folderStore.deleteFolder(
            folderName,
            deleteServerRemote = folderName !in localOnlyDeleted
        )
    }
}
