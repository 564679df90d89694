/*
 * Lists the kinds of toast messages the editor can show.
 */
package dev.lanrivik.simplenotes.ui.editor

/**
 * Toast message types.
 */
enum class ToastMessage {
    NOTE_IS_EMPTY,
    NOTE_SAVED,
    NOTE_DELETED,
    ITEM_COPIED_TO_CHECKLIST
}
