package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

/**
 * Moves a single note to the trash through the view model's TrashManager
 * and returns the list it yields.
 */
internal class MoveToTrash(
    private val model: MainViewModel,
    private val note: Note
) {

    suspend fun execute(): List<Note> {
        // The single note goes through the shared list-based moveToTrash call.
        return model.trashManager.moveToTrash(listOf(note))
    }
}
