/*
 * Builds the app's Material 3 theme as a light colour scheme whose roles are each read from an
 * Android colour resource. The given content is then wrapped in MaterialTheme, so children reach
 * these colours through MaterialTheme.colorScheme. No dark scheme is chosen here.
 */
package dev.lanrivik.simplenotes.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import dev.lanrivik.simplenotes.R

/** The app's Material 3 theme, built on the `md_theme_light_*` colours. */
@Composable
fun SimpleNotesTheme(content: @Composable () -> Unit) {
    // colorResource resolves each value during composition. Roles not passed here, such as the
    // inverse and scrim colours, keep lightColorScheme's defaults.
    val colors = lightColorScheme(
        primary = colorResource(R.color.md_theme_light_primary),
        onPrimary = colorResource(R.color.md_theme_light_onPrimary),
        primaryContainer = colorResource(R.color.md_theme_light_primaryContainer),
        onPrimaryContainer = colorResource(R.color.md_theme_light_onPrimaryContainer),
        secondary = colorResource(R.color.md_theme_light_secondary),
        onSecondary = colorResource(R.color.md_theme_light_onSecondary),
        secondaryContainer = colorResource(R.color.md_theme_light_secondaryContainer),
        onSecondaryContainer = colorResource(R.color.md_theme_light_onSecondaryContainer),
        tertiary = colorResource(R.color.md_theme_light_tertiary),
        onTertiary = colorResource(R.color.md_theme_light_onTertiary),
        tertiaryContainer = colorResource(R.color.md_theme_light_tertiaryContainer),
        onTertiaryContainer = colorResource(R.color.md_theme_light_onTertiaryContainer),
        error = colorResource(R.color.md_theme_light_error),
        onError = colorResource(R.color.md_theme_light_onError),
        errorContainer = colorResource(R.color.md_theme_light_errorContainer),
        onErrorContainer = colorResource(R.color.md_theme_light_onErrorContainer),
        background = colorResource(R.color.md_theme_light_background),
        onBackground = colorResource(R.color.md_theme_light_onBackground),
        surface = colorResource(R.color.md_theme_light_surface),
        onSurface = colorResource(R.color.md_theme_light_onSurface),
        surfaceVariant = colorResource(R.color.md_theme_light_surfaceVariant),
        onSurfaceVariant = colorResource(R.color.md_theme_light_onSurfaceVariant),
        outline = colorResource(R.color.md_theme_light_outline),
        outlineVariant = colorResource(R.color.md_theme_light_outlineVariant),
    )
    // Only the colour scheme is supplied, so typography and shapes inside content stay at
    // Material's defaults.
    MaterialTheme(colorScheme = colors, content = content)
}
