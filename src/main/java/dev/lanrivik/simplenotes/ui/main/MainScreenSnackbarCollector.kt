package dev.lanrivik.simplenotes.ui.main

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collector for [MainViewModel.SnackbarData] events. Each snackbar is
 * shown in its own coroutine so the `showSnackbar` suspension doesn't
 * stall the collector. Snackbars with an action stay longer, and the
 * action callback runs when the user taps it.
 */
internal class MainScreenSnackbarCollector(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<MainViewModel.SnackbarData> {
    override suspend fun emit(value: MainViewModel.SnackbarData) {
        // Launching returns at once, so a snackbar waiting to be dismissed never blocks the next
        // event; the host state still shows them one at a time.
        scope.launch {
            val result = snackbarHostState.showSnackbar(
                message = value.message,
                actionLabel = value.actionLabel,
                duration = if (value.actionLabel != null)
                    SnackbarDuration.Long
                else
                    SnackbarDuration.Short
            )
            // Dismissal or timeout skips the callback, and a null onAction does nothing.
            if (result == SnackbarResult.ActionPerformed) {
                value.onAction?.invoke()
            }
        }
    }
}
