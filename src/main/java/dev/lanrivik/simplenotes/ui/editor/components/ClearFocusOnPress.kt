package dev.lanrivik.simplenotes.ui.editor.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * Clears the given FocusManager's focus when the pointer is pressed
 * while [isFocused] state is true. Loops over all pointer events.
 */
suspend fun AwaitPointerEventScope.clearFocusOnPress(
    focusManager: FocusManager,
    isFocused: MutableState<Boolean>
) {
    // Never returns; it stops only when the enclosing pointer-input coroutine is cancelled.
    while (true) {
        // The Initial pass sees the press before children consume it.
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        if (event.type == PointerEventType.Press && isFocused.value) {
            focusManager.clearFocus()
        }
    }
}
