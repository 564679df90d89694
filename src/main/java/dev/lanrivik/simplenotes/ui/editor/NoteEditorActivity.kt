/*
 * Builds the editor's view model through the Android view-model factory and hands it the note id,
 * type and folder from the launching intent. It then shows the editor screen, which gets finish as
 * its way back.
 */
package dev.lanrivik.simplenotes.ui.editor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.ui.theme.SimpleNotesTheme

/** Opens the note [EXTRA_NOTE_ID], or a new note of [EXTRA_NOTE_TYPE] (a NoteType name) in [EXTRA_FOLDER_NAME]. */
class NoteEditorActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[NoteEditorViewModel::class.java]
        // An absent or unknown type name falls back to TEXT. When the id names an existing note,
        // load uses that note's own type instead.
        val type = NoteType.entries.firstOrNull { it.name == intent.getStringExtra(EXTRA_NOTE_TYPE) } ?: NoteType.TEXT
        viewModel.load(intent.getStringExtra(EXTRA_NOTE_ID), type, intent.getStringExtra(EXTRA_FOLDER_NAME))
        setContent { SimpleNotesTheme { NoteEditorScreen(viewModel, onNavigateBack = ::finish) } }
    }

    companion object {
        const val EXTRA_NOTE_ID = "note_id"
        const val EXTRA_NOTE_TYPE = "note_type"
        const val EXTRA_FOLDER_NAME = "folder_name"
    }
}
