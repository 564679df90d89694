package dev.lanrivik.simplenotes.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A single action offered for the current multi-selection of notes.
 *
 * @property icon Icon displayed for the action.
 * @property label Plain-text label of the action.
 * @property keepPriority Priority used when deciding which actions stay visible.
 * @property enabled Whether the action can be triggered.
 * @property isDestructive Whether the action is destructive.
 * @property onClick Lambda executed on click.
 */
internal data class SelectionAction(
    val icon: ImageVector,
    val label: String,
    val keepPriority: Int,
    val enabled: Boolean,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit
)
