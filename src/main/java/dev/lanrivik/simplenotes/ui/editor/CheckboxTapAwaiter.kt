/*
 * Loops over pointer events seen in the initial pass and hands each one, with the current text
 * layout holder and field state, to handleCheckboxTap.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.text.TextLayoutResult

/**
 * Forwards every pointer event, observed in the initial pass, to the checkbox tap handler.
 */
internal class CheckboxTapAwaiter(
    private val textLayoutRef: MutableState<TextLayoutResult?>,
    private val textFieldState: TextFieldState,
) {
    suspend operator fun AwaitPointerEventScope.invoke() {
        // The loop never returns by itself; it ends only when the awaiting coroutine is cancelled.
        while (true) {
            // The initial pass reaches this handler before child elements such as the text field
            // see the event.
            val event = awaitPointerEvent(PointerEventPass.Initial)
            handleCheckboxTap(textLayoutRef, textFieldState, event)
        }
    }
}
