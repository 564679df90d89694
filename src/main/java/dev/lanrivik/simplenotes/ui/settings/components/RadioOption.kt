/*
 * Holds one radio choice: its typed value, title and optional subtitle.
 */
package dev.lanrivik.simplenotes.ui.settings.components

/**
 * Generic T lets each choice carry any value type.
 */
data class RadioOption<T>(
    val value: T,
    val title: String,
    val subtitle: String? = null,
)
