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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.lanrivik.simplenotes.R

// Shared composable content used by the filter chip row (icons and labels).
internal object `ComposableSingletons$FilterChipRowKt` {

    /**
     * The full-width box centres the 18 dp icon in whatever width it is given; the string resource
     * is the only spoken label for this icon-only content.
     */
    internal val `lambda$_1639531871`: @Composable () -> Unit = {
        Box(modifier = Modifier.Companion.fillMaxWidth(), contentAlignment = Alignment.Companion.Center) {
            Icon(
                imageVector = Icons.Default.SwapVert,
                contentDescription = stringResource(R.string.sort_notes),
                modifier = Modifier.size(size = 18.dp)
            )
        }
    }

    /**
     * One line with an ellipsis keeps long translations from wrapping and making this label taller
     * than the icon-only options beside it.
     */
    internal val `lambda$22671064`: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = stringResource(R.string.filter_all),
            modifier = Modifier.Companion.fillMaxWidth(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    internal val `lambda$_1433741991`: @Composable () -> Unit = {
        Box(modifier = Modifier.Companion.fillMaxWidth(), contentAlignment = Alignment.Companion.Center) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Notes,
                contentDescription = stringResource(R.string.filter_text_only),
                modifier = Modifier.size(size = 18.dp)
            )
        }
    }

    internal val `lambda$1404812250`: @Composable () -> Unit = {
        Box(modifier = Modifier.Companion.fillMaxWidth(), contentAlignment = Alignment.Companion.Center) {
            Icon(
                imageVector = Icons.Outlined.Checklist,
                contentDescription = stringResource(R.string.filter_checklist_only),
                modifier = Modifier.size(size = 18.dp)
            )
        }
    }

    internal val `lambda$314398951`: @Composable () -> Unit = {
        Box(modifier = Modifier.Companion.fillMaxWidth(), contentAlignment = Alignment.Companion.Center) {
            Icon(
                imageVector = Icons.Outlined.Palette,
                contentDescription = stringResource(R.string.filter_color),
                modifier = Modifier.size(size = 18.dp)
            )
        }
    }

    /**
     * Unlike the other labels, this text has no width, alignment or line limit, so it takes its
     * natural size and may wrap.
     */
    internal val `lambda$1050681339`: @Composable () -> Unit = {
        androidx.compose.material3.Text(text = stringResource(R.string.filter_color_all))
    }

    /**
     * A null content description makes screen readers skip this check mark, so the selected state
     * must be conveyed by the surrounding element rather than by this icon.
     */
    internal val `lambda$924117785`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Check,
            contentDescription = null as String?,
            modifier = Modifier.size(size = 18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
