/*
 * Clears the view model's content provider by passing null when the owning DisposableEffect leaves
 * composition.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.runtime.DisposableEffectResult

class ContentProviderDisposer(
    private val viewModel: NoteEditorViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setContentProvider(null)
    }
}
