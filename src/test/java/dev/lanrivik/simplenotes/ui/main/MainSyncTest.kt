package dev.lanrivik.simplenotes.ui.main

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(WebDavTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MainSyncTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = NotesStorage(context)
    private var scenario: ActivityScenario<ComposeMainActivity>? = null

    @Before fun setUp() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        SyncStateManager.reset()
        TestWebDav.configure(context)
    }

    @After fun close() { scenario?.close() }

    /** Lets time pass on the main looper (the banner's phases keep a minimum duration). */
    private fun waitFor(check: () -> Boolean) =
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); check() }

    private fun shows(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    private fun status(note: Note) = storage.loadNote(note.id)!!.syncStatus

    /** Launches the list; the silent sync on resume uploads [first]. */
    private fun launchAfterAutoSync(first: Note) {
        storage.saveNote(first)
        scenario = ActivityScenario.launch(ComposeMainActivity::class.java)
        waitFor { status(first) == SyncStatus.SYNCED && !SyncStateManager.isSyncing }
    }

    @Test
    fun theSyncActionAgainstTheLocalServerUploadsPendingNotesAndShowsTheBannerAndResult() {
        launchAfterAutoSync(Note(title = "First", syncStatus = SyncStatus.PENDING))
        val second = Note(title = "Second", syncStatus = SyncStatus.PENDING).also(storage::saveNote)

        rule.onNodeWithContentDescription("Sync").performClick()
        waitFor { shows(hasTestTag("syncBanner")) }
        waitFor { status(second) == SyncStatus.SYNCED && shows(hasText("1 notes synced")) }
    }

    @Test
    fun includingALocalOnlyFolderInSyncUploadsItsNotes() {
        FolderStore(context).apply { addFolder("Private", pending = false); setLocalOnly("Private", true) }
        val private = Note(title = "Diary", folderName = "Private").also(storage::saveNote)
        launchAfterAutoSync(Note(title = "First", syncStatus = SyncStatus.PENDING))
        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("Include in sync").performClick()
        waitFor { status(private) == SyncStatus.SYNCED }
    }
}
