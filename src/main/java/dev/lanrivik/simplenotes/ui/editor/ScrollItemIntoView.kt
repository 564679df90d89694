/*
 * Scrolls just far enough to bring an item's bottom edge to the end of the viewport.
 */
package dev.lanrivik.simplenotes.ui.editor

internal suspend fun androidx.compose.foundation.gestures.ScrollScope.scrollItemIntoView(
    itemBottom: Int,
    viewportEnd: Int
) {
    // For example, itemBottom 520 and viewportEnd 480 scroll by 40, and a negative difference
    // scrolls backward.
    scrollBy((itemBottom - viewportEnd).toFloat())
}
