/*
 * Shows each collected string as a snackbar; because showSnackbar suspends until dismissal,
 * messages are displayed one after another.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.material3.SnackbarHostState

internal class MessageSnackbarCollector(
    private val snackbarHostState: SnackbarHostState
) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
