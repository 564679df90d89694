package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Note

/**
 * Moves the selected notes to the trash through the view model's
 * TrashManager and returns the list it yields.
 */
internal class MoveSelectedToTrash(
    private val model: MainViewModel,
    private val selectedNotes: List<Note>
) {

    suspend fun execute(): List<Note> {
        // The selection is forwarded as given, including when it is empty.
        return model.trashManager.moveToTrash(selectedNotes)
    }
}
