package dev.lanrivik.simplenotes.ui.main.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.ChecklistSortOption

/**
 * Sort checklist items based on saved sort option for preview display
 */
fun sortChecklistItemsForPreview(items: List<ChecklistItem>, sortOptionName: String?): List<ChecklistItem> {
    // Null or unrecognized names fall back to MANUAL, because valueOf throws
    // IllegalArgumentException for names that are not enum constants.
    val sortOption = if (sortOptionName != null) {
        try {
            ChecklistSortOption.valueOf(sortOptionName)
        } catch (e: IllegalArgumentException) {
            ChecklistSortOption.MANUAL
        }
    } else {
        ChecklistSortOption.MANUAL
    }
    
    return when (sortOption) {
        ChecklistSortOption.CREATION_DATE -> {
            // Unchecked first (oldest first), then checked (oldest first)
            val unchecked = items.filter { !it.isChecked }.sortedBy { it.createdAt }
            // Kotlin's sortedBy is stable, so items with equal createdAt keep their incoming
            // order.
            val checked = items.filter { it.isChecked }.sortedBy { it.createdAt }
            unchecked + checked
        }
        ChecklistSortOption.CREATION_DATE_DESC -> {
            // Unchecked first (newest first), then checked (newest first)
            val unchecked = items.filter { !it.isChecked }.sortedByDescending { it.createdAt }
            val checked = items.filter { it.isChecked }.sortedByDescending { it.createdAt }
            unchecked + checked
        }
        // false sorts before true, and the stable sort keeps list order within each group, so this
        // matches UNCHECKED_FIRST.
        ChecklistSortOption.MANUAL -> {
            // Unchecked first, checked last
            items.sortedBy { it.isChecked }
        }
        ChecklistSortOption.ALPHABETICAL_ASC -> {
            // Sort alphabetically, ignoring case and checked status
            items.sortedBy { it.text.lowercase() }
        }
        // lowercase() is locale-invariant, so the order does not change with the device language;
        // checked state plays no part.
        ChecklistSortOption.ALPHABETICAL_DESC -> {
            items.sortedByDescending { it.text.lowercase() }
        }
        ChecklistSortOption.UNCHECKED_FIRST -> {
            // Unchecked first, then checked (keep original order within each group)
            items.sortedBy { it.isChecked }
        }
        ChecklistSortOption.CHECKED_FIRST -> {
            // Checked first, then unchecked (keep original order within each group)
            items.sortedByDescending { it.isChecked }
        }
    }
}

/**
 * Generate a preview string for checklist items
 * Shows all items in the checklist (full length)
 */
fun generateChecklistPreview(items: List<ChecklistItem>, sortOptionName: String?): String {
    val sortedItems = sortChecklistItemsForPreview(items, sortOptionName)
    
    // Unlike ChecklistItemsPreview, nothing is truncated here; an empty list yields an empty
    // string.
    return sortedItems.joinToString("\n") { item ->
        val checkbox = if (item.isChecked) "☑️" else "☐"
        "$checkbox ${item.text}"
    }
}

/**
 * Preview component for displaying checklist items
 * 
 * Smart filtering logic:
 * - Shows up to maxItems
 * - If exactly 1 item would be hidden, show it too
 * - Shows a "more items" line with the number of hidden items
 * - All checklist items start with checkbox symbols (☐/☑️)
 */
@Composable
fun ChecklistItemsPreview(
    items: List<ChecklistItem>,
    sortOptionName: String?,
    maxItems: Int,
    style: TextStyle,
    modifier: Modifier = Modifier
) {
    // Sort items according to sort option
    val sortedItems = sortChecklistItemsForPreview(items, sortOptionName)
    
    // Calculate how many items would be hidden
    val remainingCount = (sortedItems.size - maxItems).coerceAtLeast(0)
    
    // Smart filtering: if exactly 1 item would be hidden, show it too
    val effectiveMaxItems = if (remainingCount == 1) maxItems + 1 else maxItems
    
    // A "1 more" line would take the same space as the item itself. With maxItems 3, four items
    // show all four, while five items show three plus "2 more". maxItems must not be negative, or
    // take throws for non-empty lists.
    val displayItems = sortedItems.take(effectiveMaxItems)
    val actualRemainingCount = (sortedItems.size - displayItems.size).coerceAtLeast(0)
    
    Column(modifier = modifier) {
        displayItems.forEach { item ->
            val checkbox = if (item.isChecked) "☑️" else "☐"
            // Each item stays on one ellipsized line, so the preview height depends only on the
            // item count.
            Text(
                text = "$checkbox ${item.text}",
                style = style,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false
            )
        }
        
        // Show remaining count as text (no checkbox symbols)
        if (actualRemainingCount > 0) {
            Text(
                text = stringResource(R.string.checklist_items_more, actualRemainingCount),
                style = style,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
            )
        }
    }
}
