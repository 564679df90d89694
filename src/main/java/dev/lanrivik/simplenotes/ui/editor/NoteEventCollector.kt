/*
 * Carries out one-off editor events on the Compose UI: it turns toast codes into the supplied
 * message strings for snackbars, navigates back, rewrites the text field, copies to the clipboard,
 * sets preview mode and focuses the content field. Snackbar and clipboard work is launched in the
 * given scope so that emit returns at once, whereas the focus request suspends inside emit and
 * holds back the next event.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.placeCursorAtEnd
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.Clipboard
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NoteEventCollector(
    private val msgNoteIsEmpty: String,
    private val msgNoteSaved: String,
    private val msgNoteDeleted: String,
    private val msgItemCopiedToChecklist: String,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val onNavigateBack: () -> Unit,
    private val textFieldState: TextFieldState,
    private val contentFocusRequester: androidx.compose.ui.focus.FocusRequester,
    private val keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val snackbarHostState: SnackbarHostState,
    private val clipboard: Clipboard,
    private val msgNoteCopied: String,
    private val uiState: State<NoteEditorUiState>,
    private val isPreviewMode: MutableState<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<NoteEditorEvent> {

    override suspend fun emit(value: NoteEditorEvent) {
        when (value) {
            is NoteEditorEvent.ShowToast -> {
                // The when is used as a value and so must cover every ToastMessage, so a new value
                // needs a matching string here.
                val message = when (value.message) {
                    ToastMessage.NOTE_IS_EMPTY ->
                        msgNoteIsEmpty
                    ToastMessage.NOTE_SAVED ->
                        msgNoteSaved
                    ToastMessage.NOTE_DELETED ->
                        msgNoteDeleted
                    ToastMessage.ITEM_COPIED_TO_CHECKLIST ->
                        msgItemCopiedToChecklist
                }
                // Launched rather than awaited, because showSnackbar suspends until dismissal and
                // would otherwise hold back later events such as NavigateBack.
                scope.launch { showSnackbarMessage(snackbarHostState, message) }
            }

            is NoteEditorEvent.NavigateBack -> onNavigateBack()
            // Not handled here.
            is NoteEditorEvent.NoteDeleteRequested -> { /* no-op */ }
            is NoteEditorEvent.OpenCalendar -> { /* no-op */ }
            is NoteEditorEvent.ShareAsText -> { /* no-op */ }
            is NoteEditorEvent.ShareAsPdf -> { /* no-op */ }

            is NoteEditorEvent.RestoreContent -> {
                // Replace the whole text and place the cursor at the end.
                textFieldState.edit {
                    // Replacing 0 until length swaps the whole text in one edit, so a 40-character
                    // field ends up holding exactly value.content.
                    replace(0, length, value.content)
                    placeCursorAtEnd()
                }
            }

            is NoteEditorEvent.CopyToClipboard -> {
                // Copy text to system clipboard
                scope.launch {
                    copyEventToClipboard(
                        clipboard = clipboard,
                        event = value,
                        snackbarHostState = snackbarHostState,
                        msgNoteCopied = msgNoteCopied
                    )
                }
            }

            is NoteEditorEvent.ActivatePreviewMode -> {
                // Copies defaultStartInPreviewMode from the current UI state, so this event can
                // turn preview mode off as well as on.
                isPreviewMode.value = uiState.value.defaultStartInPreviewMode
            }

            is NoteEditorEvent.RequestContentFocus -> {
                // Waits 100 ms inside emit, so events that follow are handled only after this
                // delay.
                delay(100)
                contentFocusRequester.requestFocus()
                // The keyboard controller may be null, and then only the focus moves.
                keyboardController?.show()
            }
        }
    }
}
