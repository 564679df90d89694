/*
 * Exercises the server, Markdown and trash settings screens against the test WebDAV server from
 * TestWebDav. Each test acts through the UI, then checks the result directly, by running
 * WebDavSyncService or by listing the remote collection with the test client. Helpers find text
 * fields by their label and read the status line's colour from its text layout.
 */
package dev.lanrivik.simplenotes.ui.settings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.storage.TrashManager
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.sync.listMarkdown
import dev.lanrivik.simplenotes.sync.listMembers
import dev.lanrivik.simplenotes.sync.listRemoteNotes
import dev.lanrivik.simplenotes.sync.markdownUrl
import dev.lanrivik.simplenotes.sync.notesUrl
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import dev.lanrivik.simplenotes.ui.settings.screens.MarkdownSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.ServerReachableColor
import dev.lanrivik.simplenotes.ui.settings.screens.ServerSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.ServerUnreachableColor
import dev.lanrivik.simplenotes.ui.settings.screens.TrashScreen
import dev.lanrivik.simplenotes.utils.Constants
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(WebDavTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsServerTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val storage = NotesStorage(app)
    private val dav = TestWebDav.client()

    /**
     * Matches the editable node that carries the label text.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    private fun statusColor(): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action appends the text's layout to the list; single() requires exactly
        // one status line.
        rule.onNodeWithText("Status:", substring = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.color
    }

    private fun testConnectionShows(status: String) {
        rule.onNodeWithText("Test connection").performClick()
        // The check runs asynchronously, so this waits up to ten seconds for the status text.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Status: $status")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun serverIsTestedInColourAndSavedOnLeavingForTheSync() {
        // The scheme comes from the HTTP toggle, so the address field takes only host and path.
        val address = TestWebDav.freshCollection().removePrefix("http://")
        // The port is released on close, so nothing listens there and the test reports
        // Unreachable.
        val freePort = ServerSocket(0).use { it.localPort }
        val shown = mutableStateOf(true)
        rule.setContent { if (shown.value) ServerSettingsScreen(SettingsViewModel(app)) {} }
        rule.onNodeWithText("HTTP").performClick()
        field("Server address").performTextInput("127.0.0.1:$freePort/")
        field("Username").performTextInput(TestWebDav.user)
        field("Password").performTextInput(TestWebDav.password)
        testConnectionShows("Unreachable")
        assertEquals(ServerUnreachableColor, statusColor())
        field("Server address").performTextReplacement(address)
        testConnectionShows("Reachable")
        assertEquals(ServerReachableColor, statusColor())

        // Hiding the screen disposes it; the sync below can only reach the collection if leaving
        // the screen stored the entered server.
        shown.value = false
        rule.waitForIdle()
        storage.saveNote(Note(title = "Synced", syncStatus = SyncStatus.PENDING))
        // One pending note gives a synced count of 1 and one file under the notes URL.
        assertEquals(1, runBlocking { WebDavSyncService(app).syncNotes() }.syncedCount)
        assertEquals(1, listMembers(dav, notesUrl("http://$address")).size)
    }

    @Test
    fun exportAllWritesTheMarkdownFilesWithProgress() {
        val url = TestWebDav.configure(app)
        storage.saveNote(Note(title = "Plan", content = "text", syncStatus = SyncStatus.PENDING))
        val vm = SettingsViewModel(app)
        val seen = mutableListOf<SettingsViewModel.MarkdownExportProgress>()
        // The unconfined collector records each non-null progress value as it is emitted, until it
        // is cancelled after the export.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { vm.markdownExportProgress.collect { it?.let(seen::add) } }
        rule.setContent { MarkdownSettingsScreen(vm) {} }
        rule.onNodeWithText("Export on sync").performClick()
        assertEquals("Markdown export enabled", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Export all notes now").performClick()
        // The button is enabled again once the export is over.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Export all notes now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        job.cancel()
        assertEquals("1 notes exported as Markdown", ShadowToast.getTextOfLatestToast())
        // The export file is named after the note title.
        assertEquals(listOf("Plan.md"), listMembers(dav, markdownUrl(url)).map { it.name })
        assertTrue(seen.toString(), seen.any { it.total == 1 })
    }

    @Test
    fun restoresOneNoteAndDeletesAnotherForever() {
        val kept = Note(title = "Keep me")
        val gone = Note(title = "Drop me")
        TrashManager(storage).moveToTrash(listOf(gone))
        // A day old by trashedAt, hence 29 days left on a 30-day count; gone was trashed just now.
        storage.saveNote(kept.copy(trashedAt = System.currentTimeMillis() - 86_400_000L)) // listed second
        val messages = mutableListOf<String>()
        rule.setContent { TrashScreen({}, { messages += it }) }
        rule.onNodeWithText("29 days left").assertExists()
        // Index 1 is kept, the note listed second.
        rule.onAllNodesWithContentDescription("Restore")[1].performClick()

        // Index 0 is gone; the click opens a confirmation whose button has the same label, which
        // is clicked next.
        rule.onAllNodesWithContentDescription("Delete forever")[0].performClick()
        rule.onNodeWithText("Delete forever").performClick()
        rule.onNodeWithText("The trash is empty").assertExists()
        assertNull(storage.loadNote(gone.id))
        // Restoring clears trashedAt instead of removing the note.
        assertNull(storage.loadNote(kept.id)!!.trashedAt)
        assertEquals(listOf("Note restored", "Note deleted"), messages)
    }

    @Test
    fun emptyingTheTrashRemovesANoteEditedSinceItsSyncAndItsMarkdownFromTheServer() {
        val url = TestWebDav.configure(app)
        // Markdown export is on, so the sync below also uploads a Markdown file that must be
        // removed later.
        app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.KEY_MARKDOWN_EXPORT, true).commit()
        val note = Note(title = "Gym plan", folderName = "Work", syncStatus = SyncStatus.PENDING).also { storage.saveNote(it) }
        runBlocking { WebDavSyncService(app).syncNotes() }
        // The trashed copy differs from what was synced, so its content no longer matches the
        // remote note.
        TrashManager(storage).moveToTrash(listOf(note.copy(content = "edited")))
        val messages = mutableListOf<String>()
        rule.setContent { TrashScreen({}, { messages += it }) }
        rule.onNodeWithText("Empty trash").performClick()
        // The second Empty trash node is the confirmation button.
        rule.onAllNodes(hasText("Empty trash"))[1].performClick()
        rule.waitUntil(10_000) { messages.isNotEmpty() }
        assertEquals(listOf("Deleted from the server too"), messages)
        // Neither the note nor its Markdown file remains on the server.
        assertEquals(emptyMap<String, Any>(), listRemoteNotes(dav, url))
        assertEquals(emptyList<Any>(), listMarkdown(dav, url))
    }
}
