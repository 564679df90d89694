package dev.lanrivik.simplenotes.widget

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object NoteWidgetState {
    val KEY_NOTE_ID = stringPreferencesKey("note_id")
    /** Locked: a tap opens the note, the options are not offered. */
    val KEY_LOCKED = booleanPreferencesKey("locked")
    val KEY_OPACITY = floatPreferencesKey("opacity")
    val KEY_FONT_SCALE = floatPreferencesKey("font_scale")
    /** The note widget shows its options (open, choose another note). */
    val KEY_SHOW_OPTIONS = booleanPreferencesKey("show_options")
    /** The notes-list widget offers its filter and sort choices. */
    val KEY_EDITING = booleanPreferencesKey("editing")
}
