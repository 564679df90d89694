/*
 * Copies the text of a CopyToClipboard event to the clipboard as a plain-text clip with an empty
 * label, then confirms with a snackbar on older Android versions.
 */
package dev.lanrivik.simplenotes.ui.editor

import android.os.Build
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyEventToClipboard(
    clipboard: Clipboard,
    event: NoteEditorEvent.CopyToClipboard,
    snackbarHostState: SnackbarHostState,
    msgNoteCopied: String
) {
    // setClipEntry suspends, so the snackbar appears only after the clip has been set.
    clipboard.setClipEntry(
        ClipEntry(
            android.content.ClipData.newPlainText(
                "",
                event.text
            )
        )
    )
    // The copy confirmation snackbar is shown only below API level 33.
    if (Build.VERSION.SDK_INT < 33) {
        snackbarHostState.showSnackbar(msgNoteCopied)
    }
}
