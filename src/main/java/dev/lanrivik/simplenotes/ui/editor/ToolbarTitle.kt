package dev.lanrivik.simplenotes.ui.editor

/**
 * Title mode for the editor toolbar.
 */
enum class ToolbarTitle {
    /**
     * Together the four values cover new/edit for both notes and checklists.
     */
    NEW_NOTE,
    EDIT_NOTE,
    NEW_CHECKLIST,
    EDIT_CHECKLIST
}
