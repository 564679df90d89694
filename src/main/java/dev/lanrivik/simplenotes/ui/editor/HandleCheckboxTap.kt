package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.TextLayoutResult

/** A `[ ]` or `[x]` box at the start of a line, optionally after a list marker. */
private val CHECKBOX = Regex("""^\s*(?:[-*+]\s+)?(\[[ xX]\])""")

/** Toggles the `[ ]`/`[x]` box a press lands on, and consumes the press. */
internal fun handleCheckboxTap(
    textLayoutRef: MutableState<TextLayoutResult?>,
    textFieldState: TextFieldState,
    event: PointerEvent,
) {
    if (event.type != PointerEventType.Press) return
    val layout = textLayoutRef.value ?: return
    val change = event.changes.firstOrNull() ?: return
    // Below the last line the layout still answers with an offset on that line.
    if (change.position.y > layout.size.height) return
    val offset = layout.getOffsetForPosition(change.position)
    val text = textFieldState.text
    val lineStart = text.lastIndexOf('\n', offset - 1) + 1
    val lineEnd = text.indexOf('\n', lineStart).let { if (it < 0) text.length else it }
    val box = CHECKBOX.find(text.subSequence(lineStart, lineEnd))?.groups?.get(1) ?: return
    val boxStart = lineStart + box.range.first
    if (offset !in boxStart..boxStart + 3) return
    val mark = if (text[boxStart + 1] == ' ') "x" else " "
    textFieldState.edit { replace(boxStart + 1, boxStart + 2, mark) }
    change.consume()
}
