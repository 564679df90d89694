/*
 * Holds reusable composable slot content for the note filter chip row: icons for sorting and for
 * the text, checklist and color filters, text labels, and a check mark. Each property is a lambda
 * stored once in this object, so every chip that receives it gets the same instance. The icon
 * entries share one pattern: an 18 dp vector centred in a full-width Box, with its accessibility
 * text taken from a string resource.
 */
package dev.lanrivik.simplenotes.ui.main.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.lanrivik.simplenotes.R

// Shared composable content used by the filter chip row (icons and labels).
internal object FilterChipParts {

    /**
     * The full-width Box centres the icon across whatever width the chip gives this slot, so icon
     * chips line up with the centred text of allLabel.
     */
    internal val sortIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The icon shows no visible text, so contentDescription is the only name screen
            // readers announce for the sort control.
            Icon(
                imageVector = Icons.Default.SwapVert,
                contentDescription = stringResource(R.string.sort_notes),
                modifier = Modifier.size(18.dp)
            )
        }
    }

    /**
     * With one line and an ellipsis, a long translation is cut off instead of wrapping and making
     * the chip taller.
     */
    internal val allLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.filter_all),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    internal val textOnlyIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The description names the filter, because the icon alone carries its meaning.
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Notes,
                contentDescription = stringResource(R.string.filter_text_only),
                modifier = Modifier.size(18.dp)
            )
        }
    }

    internal val checklistOnlyIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Outlined.Checklist,
                contentDescription = stringResource(R.string.filter_checklist_only),
                modifier = Modifier.size(18.dp)
            )
        }
    }

    internal val colorIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Outlined.Palette,
                contentDescription = stringResource(R.string.filter_color),
                modifier = Modifier.size(18.dp)
            )
        }
    }

    /**
     * Unlike allLabel, this text has no width, alignment or line limit, so it takes its natural
     * size and may wrap.
     */
    internal val allColorsLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.filter_color_all))
    }

    /**
     * A null contentDescription marks the check as decorative, so accessibility services skip it;
     * the onSurfaceVariant tint replaces the default content color.
     */
    internal val checkMark: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Check,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
