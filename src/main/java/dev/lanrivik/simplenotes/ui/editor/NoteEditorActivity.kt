package dev.lanrivik.simplenotes.ui.editor

import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * The note editor: opens the note [EXTRA_NOTE_ID], or a new note of [EXTRA_NOTE_TYPE] (a NoteType
 * name) in the folder [EXTRA_FOLDER_NAME].
 */
class NoteEditorActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val EXTRA_NOTE_ID = "note_id"
        const val EXTRA_NOTE_TYPE = "note_type"
        const val EXTRA_FOLDER_NAME = "folder_name"
    }
}
