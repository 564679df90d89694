/*
 * Turns checklist scroll actions from the editor view model into scrolling of a LazyListState,
 * while NoScroll leaves the list where it is.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.foundation.lazy.LazyListState

internal class ChecklistScrollCollector(
    private val listState: LazyListState
) : kotlinx.coroutines.flow.FlowCollector<NoteEditorViewModel.ChecklistScrollAction> {
    override suspend fun emit(value: NoteEditorViewModel.ChecklistScrollAction) {
        when (value) {
            is NoteEditorViewModel.ChecklistScrollAction.ScrollToTop -> {
                // Suspends until the animation ends, so the next action waits for it.
                listState.animateScrollToItem(0)
            }
            is NoteEditorViewModel.ChecklistScrollAction.NoScroll -> { /* no-op */ }
        }
    }
}
