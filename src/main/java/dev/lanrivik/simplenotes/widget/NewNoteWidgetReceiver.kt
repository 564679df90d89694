package dev.lanrivik.simplenotes.widget

import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * BroadcastReceiver for the "New Note" Glance widget.
 *
 * Routes widget updates to the associated [NewNoteWidget] instance for rendering.
 */
class NewNoteWidgetReceiver : GlanceAppWidgetReceiver() {

    /**
     * Update broadcasts this receiver gets are rendered through this widget instance.
     */
    override val glanceAppWidget: NewNoteWidget = NewNoteWidget()
}
