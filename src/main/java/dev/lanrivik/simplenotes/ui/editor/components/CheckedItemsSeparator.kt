/*
 * Draws a full-width labeled divider: two equal-weight lines flank a pluralized count of checked
 * items, and all three switch from outline tones to the primary color while isDragActive is true.
 */
package dev.lanrivik.simplenotes.ui.editor.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R

/**
 * Separator between unchecked and checked items
 */
@Composable
fun CheckedItemsSeparator(
    checkedCount: Int,
    modifier: Modifier = Modifier,
    isDragActive: Boolean = false // Visual feedback during drag
) {
    // The fixed 16dp/8dp padding is chained after the caller's modifier.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f on both dividers splits the space left by the label evenly, which keeps the
        // label centered.
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = if (isDragActive) {
                // Half-alpha primary keeps the lines lighter than the label, which uses full
                // primary while dragging.
                MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
            } else {
                MaterialTheme.colorScheme.outlineVariant
            }
        )
        // checkedCount is passed twice: once to choose the plural form and once as the number
        // inserted into the text.
        Text(
            text = pluralStringResource(R.plurals.checked_items_count, checkedCount, checkedCount),
            modifier = Modifier.padding(horizontal = 12.dp),
            color = if (isDragActive) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.outline
            },
            style = MaterialTheme.typography.labelSmall
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = if (isDragActive) {
                MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
            } else {
                MaterialTheme.colorScheme.outlineVariant
            }
        )
    }
}
