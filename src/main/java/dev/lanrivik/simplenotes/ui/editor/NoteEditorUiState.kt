package dev.lanrivik.simplenotes.ui.editor

import dev.lanrivik.simplenotes.models.NoteType

/**
 * UI State für den NoteEditorScreen
 */
data class NoteEditorUiState(
    val title: String = "",
    val content: String = "",
    val noteType: NoteType = NoteType.TEXT,
    val isNewNote: Boolean = true,
    val isLoading: Boolean = false,
    val toolbarTitle: ToolbarTitle = ToolbarTitle.NEW_NOTE,
    val color: String? = null,
    /** true = open in preview mode */
    val defaultStartInPreviewMode: Boolean = false
)
