package dev.lanrivik.simplenotes.ui.editor

/**
 * Forwards each emitted text to [onContentChange].
 */
internal class TextContentCollector(
    private val onContentChange: (String) -> Unit
) : kotlinx.coroutines.flow.FlowCollector<String> {
    /**
     * Runs on the collecting coroutine and passes every value on in order, repeats included.
     */
    override suspend fun emit(value: String) {
        onContentChange(value)
    }
}
