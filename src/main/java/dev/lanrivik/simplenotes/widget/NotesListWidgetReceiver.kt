/*
 * Registers NotesListWidget so the platform's widget broadcasts render it.
 */
package dev.lanrivik.simplenotes.widget

import androidx.glance.appwidget.GlanceAppWidgetReceiver

class NotesListWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: NotesListWidget = NotesListWidget()
}
