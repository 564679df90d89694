/*
 * Launches the main list activity over real storage and checks what it shows through Compose
 * semantics. Notes are saved before launch, and launch waits until the expected number of tagged
 * note titles are shown. Menus are opened by content description and items picked by text. Statics
 * that would carry over between tests are reset before each one, and the scenario is closed after
 * each. The sync tests use the local WebDAV server and advance the main looper in 100 ms steps, so
 * timed banner phases can move forward.
 */
package dev.lanrivik.simplenotes.ui.main

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.After
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import dev.lanrivik.simplenotes.ui.theme.NoteColorPalette
import dev.lanrivik.simplenotes.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(WebDavTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = NotesStorage(context)
    /**
     * The first palette slot, which the menus below show as "Red".
     */
    private val red = NoteColorPalette.slots[0].hex
    /**
     * Kept so that launch and close can finish the previous activity before starting another or
     * ending the test.
     */
    private var scenario: ActivityScenario<ComposeMainActivity>? = null

    /** AndroidViewModelFactory keeps the first test's Application in a static field; each test has its own. */
    @Before fun setUp() {
        // Clears the factory's static instance by reflection, so this test's view models get this
        // test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Clears sync state held statically, so isSyncing and the banner start from scratch.
        SyncStateManager.reset()
    }

    @After fun close() { scenario?.close() }

    /**
     * Builds a note whose content is "<title> text", with createdAt equal to updatedAt. It applies
     * each transform in order, saves the result and returns it.
     */
    private fun save(title: String, updatedAt: Long, vararg extra: (Note) -> Note) =
        extra.fold(Note(title = title, content = "$title text", createdAt = updatedAt, updatedAt = updatedAt)) { n, f -> f(n) }
            .also(storage::saveNote)

    /**
     * Reads titles from the unmerged tree, because the tag sits on an inner text node;
     * joinToString flattens the node's text list.
     */
    private fun titles() = rule.onAllNodesWithTag("noteTitle", useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    private fun launch(expected: Int) {
        scenario?.close()
        scenario = ActivityScenario.launch(ComposeMainActivity::class.java)
        // The expected count covers only the notes shown at top level; notes in folders and
        // trashed notes are not counted.
        rule.waitUntil(5000) { titles().size == expected }
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun menu(description: String, item: String) {
        rule.onNodeWithContentDescription(description).performClick()
        tap(item)
    }
    private fun select(vararg titles: String) = titles.forEach { rule.onNodeWithText(it).performTouchInput { longClick() } }
    private fun waitFor(check: () -> Boolean) = rule.waitUntil(5000) { check() }

    /** Lets time pass on the main looper (the banner's phases keep a minimum duration). */
    private fun waitForSync(check: () -> Boolean) =
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); check() }

    private fun status(note: Note) = storage.loadNote(note.id)!!.syncStatus

    /** Sets up the local server with auto sync on and launches the list; the silent sync on resume uploads a first note. */
    private fun launchAfterAutoSync() {
        TestWebDav.configure(context)
        context.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.KEY_AUTO_SYNC, true).commit()
        val first = save("First", 1, { it.copy(syncStatus = SyncStatus.PENDING) })
        scenario = ActivityScenario.launch(ComposeMainActivity::class.java)
        // Waits for both the upload and the end of syncing, so later steps don't overlap the sync
        // that ran on resume.
        waitForSync { status(first) == SyncStatus.SYNCED && !SyncStateManager.isSyncing }
    }

    @Test
    fun listShowsPinnedFirstSortsBothWaysFiltersTypesAndColoursAndCountsFolders() {
        save("Beta", 200, { it.copy(color = red) })
        save("alpha", 300, { it.copy(isPinned = true) })
        save("Gamma", 100, { it.copy(color = red, noteType = NoteType.CHECKLIST, checklistItems = listOf(ChecklistItem(text = "Milk", order = 0))) })
        save("Delta", 400, { it.copy(folderName = "Work") })
        FolderStore(context).addFolder("Work")
        // Delta is in the Work folder, so only three titles appear, and the Work row's count shows
        // 1.
        launch(3)

        // The pinned note leads; the rest follow by updatedAt, newest first (Beta 200, then Gamma
        // 100).
        assertEquals(listOf("alpha", "Beta", "Gamma"), titles())
        // A checklist preview shows each item with a ☐ prefix.
        rule.onNodeWithText("☐ Milk").assertExists()
        assertEquals("1", rule.onNodeWithTag("folderCount", useUnmergedTree = true).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString())

        // With name sort, the pinned note stays first in both directions and only the unpinned
        // notes swap.
        menu("Sort", "Name")
        menu("Sort", "Ascending")
        waitFor { titles() == listOf("alpha", "Beta", "Gamma") }
        menu("Sort", "Descending")
        waitFor { titles() == listOf("alpha", "Gamma", "Beta") }

        // Type and colour filters combine: the Red entry counts notes within the current type
        // filter, 1 among checklists and 2 after "All".
        rule.onNodeWithContentDescription("Checklists").performClick()
        waitFor { titles() == listOf("Gamma") }
        menu("Colour filter", "Red (1)")
        rule.onNodeWithContentDescription("Text notes").performClick()
        waitFor { titles() == listOf("Beta") }
        tap("All")
        menu("Colour filter", "Red (2)")
        // The descending name sort from above still applies, so Gamma comes before Beta.
        waitFor { titles() == listOf("Gamma", "Beta") }
    }

    @Test
    fun startUpTrashesNotesDeletedOnServerAndResyncsChecklistsOnce() {
        val gone = save("Gone", 100, { it.copy(syncStatus = SyncStatus.DELETED_ON_SERVER) })
        val list = save("List", 200, { it.copy(noteType = NoteType.CHECKLIST, syncStatus = SyncStatus.SYNCED) })
        // Start-up is expected to trash the note the server deleted and reset the synced checklist
        // to PENDING.
        launch(1)
        assertEquals(listOf("List"), titles())
        assertEquals(true, storage.loadNote(gone.id)!!.trashedAt != null)
        assertEquals(SyncStatus.PENDING, storage.loadNote(list.id)!!.syncStatus)

        // Writes the SYNCED copy back; the second launch leaves it SYNCED, so the checklist resync
        // does not happen again.
        storage.saveNote(list)
        launch(1)
        assertEquals(SyncStatus.SYNCED, storage.loadNote(list.id)!!.syncStatus)
    }

    @Test
    fun folderIsMadeFilledAndRenamedWithItsNotes() {
        val a = save("A", 100)
        val b = save("B", 200)
        launch(2)
        // What the folder dialogs' confirm buttons call: a text field in a dialog window keeps Compose from idling
        // under Robolectric here, so the dialogs themselves are left out.
        scenario!!.onActivity { it.viewModel.addFolder("Work", false) }
        // A folderCount node appears once the new folder row is shown.
        waitFor { rule.onAllNodesWithTag("folderCount", useUnmergedTree = true).fetchSemanticsNodes().size == 1 }

        select("A", "B")
        rule.onNodeWithContentDescription("Move to folder").performClick()
        // onLast picks the "Work" entry in the move dialog rather than the folder row behind it.
        rule.onAllNodesWithText("Work").onLast().performClick()
        waitFor { titles().isEmpty() }
        // Both notes left the top-level list and the folder row's count now reads 2.
        rule.onNodeWithText("2", useUnmergedTree = true).assertExists()

        scenario!!.onActivity { it.viewModel.renameFolder("Work", "Jobs") }
        waitFor { rule.onAllNodesWithText("Jobs").fetchSemanticsNodes().size == 1 }
        // Renaming a folder is expected to update the folder name stored on each of its notes.
        assertEquals(listOf("Jobs", "Jobs"), listOf(a, b).map { storage.loadNote(it.id)!!.folderName })
        // Opening the folder lists the notes it contains.
        tap("Jobs")
        waitFor { titles().toSet() == setOf("A", "B") }
    }

    @Test
    fun selectionPinsColoursTrashesAndDeletesWithUndo() {
        save("A", 100)
        val b = save("B", 200)
        val c = save("C", 300, { it.copy(folderName = "Work") })
        FolderStore(context).apply { addFolder("Work"); setColor("Work", red) }
        launch(2)

        select("A")
        rule.onNodeWithContentDescription("Pin / unpin").performClick()
        // A has the older updatedAt (100), so only pinning it moves it above B.
        waitFor { titles() == listOf("A", "B") }

        select("B")
        rule.onNodeWithContentDescription("Colour").performClick()
        // Colour swatches are found by colour name.
        rule.onNodeWithContentDescription("Red").performClick()
        waitFor { storage.loadNote(b.id)!!.color == red }

        select("A")
        rule.onNodeWithContentDescription("Delete").performClick()
        waitFor { titles() == listOf("B") }
        // Undo brings back the note that was deleted one step earlier.
        tap("Undo")
        waitFor { titles() == listOf("A", "B") }

        // Selects a note and a folder together; deleting them removes B and the Work folder, so C
        // now shows at top level.
        select("B", "Work")
        rule.onNodeWithContentDescription("Delete").performClick()
        waitFor { titles() == listOf("A", "C") }
        tap("Undo")
        waitFor { titles() == listOf("A", "B") && storage.loadNote(c.id)!!.folderName == "Work" }
        rule.onNodeWithText("Work").assertExists()
        assertEquals(red, FolderStore(context).loadFolders().single().color)
    }

    @Test
    fun theSyncActionAgainstTheLocalServerUploadsPendingNotesAndShowsTheBannerAndResult() {
        launchAfterAutoSync()
        // Saved while the activity is already running, so only the manual Sync action below
        // uploads it.
        val second = save("Second", 2, { it.copy(syncStatus = SyncStatus.PENDING) })
        rule.onNodeWithContentDescription("Sync").performClick()
        waitForSync { rule.onAllNodes(hasTestTag("syncBanner")).fetchSemanticsNodes().isNotEmpty() }
        // The banner shows first, then the result text once the note is SYNCED.
        waitForSync { status(second) == SyncStatus.SYNCED && rule.onAllNodes(hasText("1 notes synced")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun includingALocalOnlyFolderInSyncUploadsItsNotes() {
        // Private is created with pending = false and marked local-only before launch, so its note
        // is not uploaded by the sync on resume.
        FolderStore(context).apply { addFolder("Private", pending = false); setLocalOnly("Private", true) }
        val private = save("Diary", 3, { it.copy(folderName = "Private") })
        launchAfterAutoSync()
        // Choosing "Include in sync" is expected to make the Private folder's note upload.
        menu("More options", "Include in sync")
        waitForSync { status(private) == SyncStatus.SYNCED }
    }
}
