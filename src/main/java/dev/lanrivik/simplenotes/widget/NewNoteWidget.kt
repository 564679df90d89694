package dev.lanrivik.simplenotes.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

/**
 * Glance widget for creating new notes from the home screen.
 *
 * Uses Glance (Compose-like API for widgets).
 */
class NewNoteWidget : GlanceAppWidget() {

    /**
     * Exact recomposes for each size the host reports, so the layout follows the widget's actual
     * dimensions.
     */
    override val sizeMode: SizeMode.Exact = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                NewNoteWidgetContent(context)
            }
        }
    }
}
