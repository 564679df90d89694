/*
 * Puts the given text on the clipboard as a plain-text clip with an empty label, without any
 * snackbar confirmation.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyTextToClipboard(clipboard: Clipboard, text: String) {
    clipboard.setClipEntry(ClipEntry(android.content.ClipData.newPlainText("", text)))
}
