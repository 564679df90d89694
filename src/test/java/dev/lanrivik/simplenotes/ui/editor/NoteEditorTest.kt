/*
 * Launches the note editor activity with ActivityScenario in a 411×1400 dp window and drives it
 * through Compose semantics. Storage is read through a new NotesStorage on each access. Saves done
 * off the main thread only finish once the main looper runs, so waitFor idles the Robolectric main
 * looper on every poll. The tests cover saving on back and reloading, ticking a box in note text,
 * checklist ordering around the checked separator, copying an item to another checklist, the
 * empty-note case, and the view model's status choice and sorting helper.
 */
package dev.lanrivik.simplenotes.ui.editor

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.ChecklistSortOption
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class NoteEditorTest {
    /**
     * An empty rule, because each test launches the activity itself through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use builds a new NotesStorage and reads persisted state.
     */
    private val storage get() = NotesStorage(context)

    /**
     * A null id opens a new note; the type travels as the enum name string.
     */
    private fun open(noteId: String? = null, type: NoteType = NoteType.TEXT): ActivityScenario<NoteEditorActivity> =
        ActivityScenario.launch<NoteEditorActivity>(
            Intent(context, NoteEditorActivity::class.java)
                .putExtra(NoteEditorActivity.EXTRA_NOTE_ID, noteId)
                .putExtra(NoteEditorActivity.EXTRA_NOTE_TYPE, type.name)
        )

    /**
     * Goes through the back dispatcher, the path on which the editor saves or discards the note.
     */
    private fun ActivityScenario<NoteEditorActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Lets the storage work on the IO dispatcher hand its result back to the main looper. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(timeoutMillis = 5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun text(id: Int) = context.getString(id)

    @Test
    fun newTextNoteIsSavedOnBackAndReloads() {
        val scenario = open()
        // The title field is found by its visible title text.
        compose.onNodeWithText(text(R.string.title)).performTextInput("Groceries")
        compose.onNodeWithTag("note_content").performTextInput("line one\nline two")
        scenario.back()
        waitFor { storage.loadActiveNotes().isNotEmpty() }
        val saved = storage.loadActiveNotes().single()
        assertEquals("line one\nline two", saved.content)
        // A newly saved note is expected to be PENDING so that it gets uploaded.
        assertEquals(SyncStatus.PENDING, saved.syncStatus)
        scenario.close()

        open(saved.id)
        waitFor { compose.onAllNodesWithText("Groceries").fetchSemanticsNodes().isNotEmpty() }
        // Opening an existing id is expected to show the edit_note heading and both saved fields.
        compose.onNodeWithText(text(R.string.edit_note)).assertIsDisplayed()
        compose.onNodeWithText("Groceries").assertIsDisplayed()
        compose.onNodeWithText("line one\nline two").assertIsDisplayed()
    }

    @Test
    fun tappingABoxInTheTextChecksIt() {
        val note = Note(title = "Todo", content = "[ ] milk\nbread")
        storage.saveNote(note)
        open(note.id)
        waitFor { compose.onAllNodesWithText("[ ] milk\nbread").fetchSemanticsNodes().isNotEmpty() }
        // Clicks 2 px from the field's top-left corner, where the leading "[ ]" sits; the text is
        // expected to change to "[x]" in place.
        compose.onNodeWithText("[ ] milk\nbread").performTouchInput { click(Offset(2f, 2f)) }
        compose.onNodeWithText("[x] milk\nbread").assertIsDisplayed()
    }

    @Test
    fun newChecklistShowsTheCheckedItemBelowTheSeparatorAndSaves() {
        val scenario = open(type = NoteType.CHECKLIST)
        // Each add_item click adds a row, and the i-th tagged row receives the i-th word.
        listOf("milk", "bread", "eggs").forEachIndexed { i, item ->
            compose.onNodeWithText(text(R.string.add_item)).performClick()
            compose.onAllNodesWithTag("checklist_item")[i].performTextInput(item)
        }
        // The first toggle belongs to "milk", the first item added.
        compose.onAllNodes(isToggleable())[0].performClick()
        // The separator's label counts the checked items; milk must appear below it and eggs above
        // it.
        val separator = compose.onNodeWithText("1 checked item").fetchSemanticsNode().boundsInRoot
        assertTrue(compose.onNodeWithText("milk").fetchSemanticsNode().boundsInRoot.top > separator.top)
        assertTrue(compose.onNodeWithText("eggs").fetchSemanticsNode().boundsInRoot.top < separator.top)
        scenario.back()
        waitFor { storage.loadActiveNotes().isNotEmpty() }
        val items = storage.loadActiveNotes().single().checklistItems!!
        // The saved list keeps the order in which items were added, with milk checked, not the
        // on-screen order.
        assertEquals(listOf("milk", "bread", "eggs"), items.map { it.text })
        assertEquals(listOf(true, false, false), items.map { it.isChecked })
    }

    @Test
    fun itemCopiedToAnotherChecklistAppearsThereLastAndTheUnchangedSourceIsNotSaved() {
        val target = Note(
            title = "Hardware", noteType = NoteType.CHECKLIST,
            checklistItems = listOf(ChecklistItem(text = "nails", order = 0), ChecklistItem(text = "glue", order = 1)),
        )
        // The source item's order of 3 is above the target's 0 and 1, and the target is expected
        // to list it last when sorted by order.
        val source = Note(title = "Shop", noteType = NoteType.CHECKLIST, checklistItems = listOf(ChecklistItem(text = "tape", order = 3)))
        storage.saveNote(target)
        storage.saveNote(source)
        val scenario = open(source.id)
        waitFor { compose.onAllNodesWithText("tape").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(text(R.string.checklist_item_menu)).performClick()
        compose.onNodeWithText(text(R.string.checklist_copy_to_checklist)).performClick()
        compose.onNodeWithText("Hardware").performClick()
        // The copy is written to the target note in storage while the editor is still open.
        waitFor { storage.loadNote(target.id)!!.checklistItems!!.size == 3 }
        assertEquals(listOf("nails", "glue", "tape"), storage.loadNote(target.id)!!.checklistItems!!.sortedBy { it.order }.map { it.text })
        compose.onNodeWithText(text(R.string.checklist_item_copied_toast)).assertIsDisplayed()
        scenario.back()
        var finishing = false
        // Waits until the activity is finishing, so the editor's save-or-skip decision on back has
        // been made before the source is compared.
        waitFor { scenario.onActivity { finishing = it.isFinishing }; finishing }
        // Whole-object equality: the source note must not have been saved again at all.
        assertEquals(source, storage.loadNote(source.id))
    }

    @Test
    fun emptyNewNoteIsNotSaved() {
        val scenario = open()
        scenario.back()
        // Going back from an untouched new note shows the note_is_empty message and stores
        // nothing.
        compose.onNodeWithText(text(R.string.note_is_empty)).assertIsDisplayed()
        assertTrue(storage.loadActiveNotes().isEmpty())
    }

    @Test
    fun localOnlyFolderKeepsNotesLocalAndSortKeepsCheckedItemsBelow() {
        FolderStore(context).setLocalOnly("Private", true)
        val viewModel = NoteEditorViewModel(context as Application)
        // A folder marked local-only gives LOCAL_ONLY; any other folder, or no folder, gives
        // PENDING.
        assertEquals(SyncStatus.LOCAL_ONLY, viewModel.pendingOrLocalOnly("Private"))
        assertEquals(SyncStatus.PENDING, viewModel.pendingOrLocalOnly("Work"))
        assertEquals(SyncStatus.PENDING, viewModel.pendingOrLocalOnly(null))

        val items = listOf(
            ChecklistItemState(text = "banana", isChecked = true, createdAt = 1),
            ChecklistItemState(text = "Cherry", createdAt = 2),
            ChecklistItemState(text = "apple", createdAt = 3),
        )
        val texts = { option: ChecklistSortOption -> sortChecklistItems(items, option).map { it.text } }
        // ALPHABETICAL_ASC ignores case, putting "apple" before "Cherry", and keeps the checked
        // "banana" last even though 'b' comes before 'C'.
        assertEquals(listOf("apple", "Cherry", "banana"), texts(ChecklistSortOption.ALPHABETICAL_ASC))
        // CREATION_DATE_DESC orders by createdAt 3, then 2, and the checked item stays last.
        assertEquals(listOf("apple", "Cherry", "banana"), texts(ChecklistSortOption.CREATION_DATE_DESC))
        // MANUAL keeps the unchecked items in list order and puts the checked one after them.
        assertEquals(listOf("Cherry", "apple", "banana"), texts(ChecklistSortOption.MANUAL))
        // CHECKED_FIRST moves the checked item to the top and keeps the rest in list order.
        assertEquals(listOf("banana", "Cherry", "apple"), texts(ChecklistSortOption.CHECKED_FIRST))
    }
}
