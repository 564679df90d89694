package dev.lanrivik.simplenotes.widget

import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * NoteWidgetReceiver
 *
 * Registriert das NoteWidget als Glance AppWidget.
 *
 * Verantwortlichkeiten dieses Receivers:
 * - Instanziiert [NoteWidget] und bindet es an das Android Widget-System
 *
 * @see NoteWidget Das tatsächliche Glance-Widget
 */
class NoteWidgetReceiver : GlanceAppWidgetReceiver() {

    /**
     * Created once per receiver instance, since this is an initialized property rather than a
     * getter.
     */
    override val glanceAppWidget = NoteWidget()

}
