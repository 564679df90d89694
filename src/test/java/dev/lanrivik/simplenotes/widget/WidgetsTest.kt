/*
 * Places each of the app's widgets as a launcher would, then reads and clicks their rendered views
 * under Robolectric. update binds a widget id and broadcasts an update, widget lays out the views
 * that AppWidgetManager's shadow holds for it, and await, click and awaitStarted poll through pump
 * until the widget or the started-activity queue reaches the expected state. endSession must run
 * before a re-update, so the widget composes afresh from storage. The last test calls
 * applyFilterAndSort directly, with no widget.
 */
package dev.lanrivik.simplenotes.widget

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SortDirection
import dev.lanrivik.simplenotes.models.SortOption
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import dev.lanrivik.simplenotes.ui.editor.NoteEditorActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Each widget placed and driven as a launcher does: provider bound, update broadcast, views read and clicked. */
@RunWith(WebDavTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class WidgetsTest {
    /**
     * An empty rule launches no activity; it only lets the config activity, started through
     * ActivityScenario, be queried as Compose nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val awm = AppWidgetManager.getInstance(ctx)
    private val storage = NotesStorage(ctx)
    /**
     * Compared with started intents' component class names to recognise editor launches.
     */
    private val editor = NoteEditorActivity::class.java.name

    /** Binds widget [id] to [receiver] (first time) and sends the launcher's update broadcast. */
    private fun update(id: Int, receiver: Class<*>) {
        val provider = ComponentName(ctx, receiver)
        // Robolectric hands a broadcast to every receiver whose filter matches, component or not:
        // leave only this widget's receiver, as the launcher's explicit broadcast reaches only it.
        shadowOf(ctx).registeredReceivers.map { it.broadcastReceiver }
            .filter { it is GlanceAppWidgetReceiver && it.javaClass != receiver }.forEach(ctx::unregisterReceiver)
        // Binds only the first time, so a later update for the same id reuses the existing
        // binding.
        if (awm.getAppWidgetInfo(id) == null) shadowOf(awm).addBoundWidget(id, AppWidgetProviderInfo().apply {
            this.provider = provider; minWidth = 250; minHeight = 110
            initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
        })
        // An explicit component plus the id array mirrors the launcher's update for just this
        // widget.
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    /**
     * Each round idles the main looper 20 ms of virtual time and sleeps 20 ms of real time, so
     * background work can finish; after 1500 rounds (about 30 s) the test fails. A condition that
     * already holds returns before any idling.
     */
    private fun pump(until: () -> Boolean) {
        repeat(1500) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Flattens the view tree depth-first, each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The widget's views, laid out on a 1000x2000 px cell so that lists make their rows. */
    private fun widget(id: Int): List<View> = shadowOf(awm).getViewFor(id)?.let { root ->
        root.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        // Exact 1000x2000 specs give list adapters room to create their rows before the tree is
        // read.
        root.layout(0, 0, 1000, 2000)
        views(root)
    }.orEmpty()

    /**
     * Text of every TextView in tree order; an unbound or unrendered widget gives an empty list.
     */
    private fun shown(id: Int) = widget(id).filterIsInstance<TextView>().map { it.text.toString() }

    private fun await(id: Int, text: String) {
        // Matches a substring of any single TextView, so a multi-line checklist body can be
        // checked piece by piece.
        pump { shown(id).any { text in it } }
        println("widget $id shows ${shown(id)}")
    }

    /** Clicks the clickable view around the text [text], as a finger on the home screen does. */
    private fun click(id: Int, text: String) {
        // Needs an exact text match and throws if none is shown; the loop then climbs to the
        // nearest ancestor carrying the click listener.
        var v: View = widget(id).first { it is TextView && it.text.toString() == text }
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** Ends the widget's Glance session, as its timeout does long before the launcher's next update. */
    private fun endSession() {
        WorkManager.getInstance(ctx).cancelAllWork()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun awaitStarted(className: String): Intent {
        // Only the head of the started-activity queue is checked, so earlier starts must be
        // drained before waiting; the matching intent is then popped.
        pump { shadowOf(ctx).peekNextStartedActivity()?.component?.className == className }
        return shadowOf(ctx).nextStartedActivity
    }

    @Test
    fun noteWidgetShowsTheChosenChecklistFollowsEditsAndReconfigures() {
        val list = Note(title = "Groceries", noteType = NoteType.CHECKLIST, checklistItems = listOf(
            ChecklistItem(text = "Milk", order = 0), ChecklistItem(text = "Bread", isChecked = true, order = 1)))
        storage.saveNote(list)
        update(1, NoteWidgetReceiver::class.java)
        await(1, "Tap to choose a note")

        val scenario = ActivityScenario.launchActivityForResult<NoteWidgetConfigActivity>(
            Intent(ctx, NoteWidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1))
        compose.waitUntil(5000) { compose.onAllNodesWithText("Groceries").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Groceries").performClick()
        var finishing = false
        // The result code is read only once the config activity is finishing after the note is
        // picked.
        pump { scenario.onActivity { finishing = it.isFinishing }; finishing }
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        await(1, "☐ Milk\n☑ Bread")

        // Eggs at order 2 must appear after Bread once the widget re-reads storage.
        storage.saveNote(list.copy(checklistItems = list.checklistItems!! + ChecklistItem(text = "Eggs", order = 2)))
        // Without ending the session, the update would not recompose from storage.
        endSession()
        update(1, NoteWidgetReceiver::class.java)
        await(1, "☑ Bread\n☐ Eggs")

        click(1, "Groceries")
        await(1, "Choose a note")
        // Drains starts recorded so far, so awaitStarted sees only the launch caused by the next
        // click.
        while (shadowOf(ctx).nextStartedActivity != null) continue
        click(1, "Choose a note")
        // The default 0 would reveal an intent missing the widget id.
        assertEquals(1, awaitStarted(NoteWidgetConfigActivity::class.java.name).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        storage.deleteNote(list.id)
        endSession()
        update(1, NoteWidgetReceiver::class.java)
        await(1, "Note not found")
    }

    @Test
    fun newNoteWidgetButtonsStartTheEditorForEachType() {
        update(2, NewNoteWidgetReceiver::class.java)
        await(2, "Checklist")
        for ((label, type) in listOf("Note" to NoteType.TEXT, "Checklist" to NoteType.CHECKLIST)) {
            click(2, label)
            assertEquals(type.name, awaitStarted(editor).getStringExtra(NoteEditorActivity.EXTRA_NOTE_TYPE))
        }
    }

    @Test
    fun listWidgetSetInEditModeShowsChecklistsByTitleDescendingPinnedFirst() {
        listOf(Note(title = "Zebra"), Note(title = "beta", noteType = NoteType.CHECKLIST),
            Note(title = "Gamma", noteType = NoteType.CHECKLIST), Note(title = "Alpha", noteType = NoteType.CHECKLIST, isPinned = true),
        ).forEach(storage::saveNote)
        update(3, NotesListWidgetReceiver::class.java)
        await(3, "Zebra")
        // Reads the stored config for widget 3 once per call, so pump re-polls persisted values.
        fun config() = runBlocking { NoteWidgetConfigDataStore.getConfigFlow(ctx, 3).first() }

        click(3, "Options")
        await(3, "Checklists")
        click(3, "Checklists")
        // Each choice is awaited in storage before the next click.
        pump { config().filter == NoteFilter.CHECKLIST_ONLY }
        click(3, "Name")
        pump { config().sortOption == SortOption.TITLE }
        click(3, "Descending")
        click(3, "Done")
        val titles = setOf("Zebra", "beta", "Gamma", "Alpha")
        // Checklists only leaves beta, Gamma, Alpha; title descending without regard to case gives
        // Gamma, beta, Alpha; pinned Alpha moves first, giving Alpha, Gamma, beta.
        pump { shown(3).filter { it in titles } == listOf("Alpha", "Gamma", "beta") }

        click(3, "Gamma")
        // A row click starts the editor with that note's id.
        assertEquals(storage.loadActiveNotes().first { it.title == "Gamma" }.id, awaitStarted(editor).getStringExtra(NoteEditorActivity.EXTRA_NOTE_ID))
    }

    @Test
    fun colourSortFollowsThePaletteWithUnmatchedColoursLast() {
        val notes = listOf(Note(title = "none", color = "#123456"), Note(title = "blue", color = "#AECBFA"), Note(title = "red", color = "#F28B82"))
        // Palette order puts red before blue ascending; #123456 matches no palette entry and sorts
        // last.
        assertEquals(listOf("red", "blue", "none"),
            applyFilterAndSort(notes, NoteFilter.ALL, SortOption.COLOR, SortDirection.ASCENDING).map { it.title })
    }
}
