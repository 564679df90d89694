/*
 * Configured means not offline and a non-empty server URL.
 */
package dev.lanrivik.simplenotes.ui.settings

fun isServerConfigured(
    offline: Boolean,
    url: String
): Boolean =
    !offline && url.isNotEmpty()
