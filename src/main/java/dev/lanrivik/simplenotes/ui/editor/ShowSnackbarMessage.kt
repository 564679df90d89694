/*
 * Shows a message in the given snackbar host and suspends until that snackbar is dismissed.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message)
}
