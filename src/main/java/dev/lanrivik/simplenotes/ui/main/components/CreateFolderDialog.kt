/*
 * Shows a modal dialog that collects a folder name and, when the caller asks for it, a local-only
 * flag, then hands both to the caller. The name and the flag live in remembered state, so each
 * keystroke or toggle recomposes the dialog and runs the validity check again. That check decides
 * both whether the inline error text appears and whether the confirm button is enabled. The dialog
 * never closes itself: confirm, cancel and outside dismissal only invoke callbacks, so the caller
 * must stop composing it.
 */
package dev.lanrivik.simplenotes.ui.main.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization

import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.theme.Dimensions
import dev.lanrivik.simplenotes.utils.FolderNameValidator

/**
 * Dialog to create a new folder with validated name input
 * 
 * Features:
 * - Folder name input with validation
 * - Real-time validation feedback
 * - Disabled submit button for invalid names
 * - Trimmed whitespace handling
 * - Optional "local only" checkbox
 * 
 * @param onConfirm Callback with trimmed folder name and isLocalOnly flag when user creates folder
 * @param onDismiss Callback when user cancels dialog
 * @param showLocalOnlyOption Whether to show the "local only" checkbox (default: false)
 * 
 * @see FolderNameValidator for validation logic
 */
@Composable
fun CreateFolderDialog(
    onConfirm: (String, Boolean) -> Unit,
    onDismiss: () -> Unit,
    showLocalOnlyOption: Boolean = false
) {
    // The field starts empty each time the dialog enters composition; remember keeps the typed
    // text across recompositions but not after the dialog is removed.
    var folderNameInput by remember { mutableStateOf("") }
    // Only the controls inside the showLocalOnlyOption branch write this flag, so it stays false
    // unless that option was shown and toggled.
    var isLocalOnly by remember { mutableStateOf(false) }
    // The check runs against the raw, untrimmed text on every recomposition; only the confirm
    // callback receives the trimmed value.
    val isValid = FolderNameValidator.isValid(folderNameInput)
    // The error stays hidden while the field is empty, so a freshly opened dialog shows no red
    // text, while the confirm button still follows isValid alone.
    val showError = folderNameInput.isNotEmpty() && !isValid
    
    // Focus requester for auto-focus on dialog open
    val focusRequester = remember { FocusRequester() }
    
    // Auto-focus the text field when dialog opens
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the focus request runs once when the dialog first composes, not on
        // each keystroke.
        focusRequester.requestFocus()
    }
    
    // A back press or a tap outside the dialog calls onDismiss, the same callback the cancel
    // button uses.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.folder_create_title)
            )
        },
        text = {
            Column {
                // Folder name input field
                OutlinedTextField(
                    value = folderNameInput,
                    onValueChange = { folderNameInput = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    label = { Text(stringResource(R.string.folder_create_hint)) },
                    singleLine = true,
                    isError = showError,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences
                    )
                )
                
                // Validation error message
                if (showError) {
                    Text(
                        text = stringResource(R.string.folder_name_invalid),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                

                // Optional "local only" checkbox
                if (showLocalOnlyOption) {
                    // The spacer sits inside the condition, so a hidden option adds no gap below
                    // the field.
                    Spacer(modifier = Modifier.height(Dimensions.spacingMedium))
                    // Tapping anywhere on the row flips the same state the checkbox writes, so the
                    // label works as part of the checkbox.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { isLocalOnly = !isLocalOnly },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(
                            checked = isLocalOnly,
                            onCheckedChange = { isLocalOnly = it }
                        )
                        Spacer(modifier = Modifier.width(Dimensions.spacingMedium))
                        Text(
                            text = stringResource(R.string.folder_create_local_only),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(folderNameInput.trim(), isLocalOnly)
                },
                enabled = isValid
            ) {
                // The button is enabled only while isValid holds, so onConfirm is called only with
                // a name whose untrimmed form passed the validator.
                Text(stringResource(R.string.folder_create_action))
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss
            ) {
                // Cancel only calls onDismiss; the typed text is lost once the caller removes the
                // dialog from composition.
                Text(stringResource(R.string.cancel))
            }
        }
    )
}
