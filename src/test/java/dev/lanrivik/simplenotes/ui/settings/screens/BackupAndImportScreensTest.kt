/*
 * Tests the backup, server import and Keep takeout flows of the settings screens end to end.
 * PickerAnswers swaps the activity result registry so each file picker returns a fixed Uri at
 * once, and waitForText polls for status text because the work completes asynchronously.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import android.app.Application
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Answers every picker launched below it with [result], as the system file picker would. */
@Composable
fun PickerAnswers(result: () -> Any, content: @Composable () -> Unit) {
    // A new owner whose registry never starts an activity.
    val owner = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // Delivers the result synchronously for any contract and input; result is called
                // anew on every launch.
                dispatchResult(code, result())
            }
        }
    }
    // Launchers registered inside content look up this owner, so they get the registry above.
    CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner, content = content)
}

@RunWith(WebDavTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class BackupAndImportScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Substring match, waiting up to 15 seconds.
     */
    private fun waitForText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun backupWrittenAndRestoredInReplaceModeGivesTheBackupsNotes() {
        val storage = NotesStorage(app)
        val a = Note(title = "A").also(storage::saveNote)
        storage.saveNote(Note(title = "B"))
        // The same file serves as the create target and the restore source.
        val uri = Uri.fromFile(File(app.cacheDir, "backup.json"))
        rule.setContent { PickerAnswers({ uri }) { BackupSettingsScreen(SettingsViewModel(app)) {} } }
        waitForText("Notes on this device: 2")
        rule.onNodeWithText("Create backup").performClick()
        waitForText("Backup saved: 2 notes")

        // After the backup, A is deleted and C added, so only a replace restore yields exactly A
        // and B.
        storage.deleteNote(a.id)
        storage.saveNote(Note(title = "C"))
        // Replace mode is chosen before Restore; the message confirms that local notes were
        // replaced.
        rule.onNodeWithText("Replace").performClick()
        rule.onNodeWithText("Restore").performClick()
        waitForText("2 notes restored, local notes replaced")
        // Sorted because the stored order is not asserted.
        assertEquals(listOf("A", "B"), storage.loadActiveNotes().map { it.title }.sorted())
    }

    @Test
    fun serverScanListsPlacedFilesAndImportsTheChosenOne() {
        val url = TestWebDav.configure(app)
        TestWebDav.client().apply {
            // Two Markdown files placed at the collection root for the scan to find.
            put(url + "a.md", "first".toByteArray(), "text/markdown")
            put(url + "b.md", "second".toByteArray(), "text/markdown")
        }
        rule.setContent { ImportSettingsScreen(SettingsViewModel(app), {}, {}) }
        rule.onNodeWithText("Scan server for note files").performClick()
        waitForText("2 files found")
        // After everything is deselected, only b.md is toggled back on.
        rule.onNodeWithText("Deselect all").performClick()
        rule.onNode(isToggleable() and hasText("b.md")).performClick()
        rule.onNodeWithText("Import").performClick()
        waitForText("Imported: 1, skipped: 0, failed: 0")
        // The title comes from the file name without .md and the content from the file's body.
        assertEquals(listOf("b" to "second"), NotesStorage(app).loadActiveNotes().map { it.title to it.content })
    }

    @Test
    fun takeoutZipGoesThroughTheKeepWizardToItsSummary() {
        val zip = File(app.cacheDir, "takeout.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("Takeout/Keep/Note.json"))
            // A single pinned Keep note, so the summary shows Pinned: 1.
            it.write("""{"title":"Kept","textContent":"from Keep","isPinned":true}""".toByteArray())
        }
        rule.setContent { PickerAnswers({ Uri.fromFile(zip) }) { ImportSettingsScreen(SettingsViewModel(app), {}, {}) } }
        // Scrolled into view before clicking, as the button may be off screen.
        rule.onNodeWithText("Pick takeout ZIP").performScrollTo().performClick()
        // The pre-scan count appears before the import starts.
        waitForText("Active notes: 1")
        rule.onNodeWithText("Start import").performScrollTo().performClick()
        waitForText("Import finished")
        rule.onNodeWithText("Pinned: 1", substring = true).assertExists()
        assertEquals(listOf("Kept"), NotesStorage(app).loadActiveNotes().map { it.title })
    }
}
