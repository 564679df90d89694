package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.sync.PendingServerDeletions

/**
 * Moves the given notes to the target folder. Notes already in the target
 * folder are skipped; for notes that were synced before, a server deletion of
 * the old location is queued. The target folder is registered afterwards.
 */
internal class MoveNotesToFolder(
    private val model: MainViewModel,
    private val toMove: List<Note>,
    private val targetFolder: String?,
    private val targetLocalOnly: Boolean
) {

    suspend fun execute() {
        toMove.forEach { note ->
            if (note.folderName == targetFolder) {
                return@forEach
            }
            val newStatus = if (targetLocalOnly) SyncStatus.LOCAL_ONLY else SyncStatus.PENDING
            model.storage.moveNote(note.id, targetFolder, newStatus)

            // LOCAL_ONLY notes get no deletion entry for their old folder; the last flag is true
            // only for a synced target.
            if (note.syncStatus != SyncStatus.LOCAL_ONLY) {
                model.pendingServerDeletions.add(
                    listOf(
                        PendingServerDeletions.PendingDeletion(
                            note.id,
                            note.folderName,
                            !targetLocalOnly
                        )
                    )
                )
            }
        }
        // A null target registers no folder.
        if (targetFolder != null) {
            model.folderStore.addFolder(targetFolder)
        }
    }
}
