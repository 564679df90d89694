/*
 * Shared spacing sizes; spacingMedium is a 12 dp gap.
 */
package dev.lanrivik.simplenotes.ui.theme

import androidx.compose.ui.unit.dp

object Dimensions {
    val spacingMedium = 12.dp
}
