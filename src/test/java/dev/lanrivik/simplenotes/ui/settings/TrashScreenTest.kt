package dev.lanrivik.simplenotes.ui.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.storage.TrashManager
import dev.lanrivik.simplenotes.ui.settings.screens.TrashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TrashScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val storage = NotesStorage(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun restoresOneNoteAndDeletesAnotherForever() {
        val kept = Note(title = "Keep me")
        val gone = Note(title = "Drop me")
        TrashManager(storage).moveToTrash(listOf(gone))
        storage.saveNote(kept.copy(trashedAt = System.currentTimeMillis() - 86_400_000L)) // listed second
        val messages = mutableListOf<String>()
        rule.setContent { TrashScreen({}, { messages += it }) }
        rule.onNodeWithText("29 days left").assertExists()
        rule.onAllNodesWithContentDescription("Restore")[1].performClick()

        rule.onAllNodesWithContentDescription("Delete forever")[0].performClick()
        rule.onNodeWithText("Delete forever").performClick()
        rule.onNodeWithText("The trash is empty").assertExists()
        assertNull(storage.loadNote(gone.id))
        assertNull(storage.loadNote(kept.id)!!.trashedAt)
        assertEquals(listOf("Note restored", "Note deleted"), messages)
    }
}
