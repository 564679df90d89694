package dev.lanrivik.simplenotes.ui.editor

/**
 * One-shot events for the note editor that the View handles as UI side effects
 * (toasts, navigation, clipboard, share sheets, focus, preview mode).
 */
sealed interface NoteEditorEvent {

    /** Show a transient toast message to the user. */
    data class ShowToast(val message: ToastMessage) : NoteEditorEvent

    /** Navigate back from the editor. */
    data object NavigateBack : NoteEditorEvent

    /** Notify the View that deletion of the note with [noteId] was requested. */
    data class NoteDeleteRequested(val noteId: String) : NoteEditorEvent

    /** Open the calendar app with an event built from [title] and [description]. */
    data class OpenCalendar(val title: String, val description: String) : NoteEditorEvent

    /** Restore the given content into the editor. */
    data class RestoreContent(val content: String) : NoteEditorEvent

    /** Request input focus for the content field. */
    data object RequestContentFocus : NoteEditorEvent

    /** Copy the given text to the clipboard. */
    data class CopyToClipboard(val text: String) : NoteEditorEvent

    /** Launch a plain-text share sheet. */
    data class ShareAsText(val title: String, val text: String) : NoteEditorEvent

    /** Launch a PDF share sheet. */
    data class ShareAsPdf(val title: String) : NoteEditorEvent

    /** Activate the read-only preview mode. */
    data object ActivatePreviewMode : NoteEditorEvent
}
