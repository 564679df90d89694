/*
 * Two fixed ARGB colours, one for each server reachability state.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.ui.graphics.Color

val ServerReachableColor: Color = Color(0xFF4CAF50)

val ServerUnreachableColor: Color = Color(0xFFF44336)
