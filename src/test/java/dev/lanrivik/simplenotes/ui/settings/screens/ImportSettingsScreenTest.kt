package dev.lanrivik.simplenotes.ui.settings.screens

import android.app.Application
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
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

@RunWith(WebDavTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ImportSettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun waitForText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun serverScanListsPlacedFilesAndImportsTheChosenOne() {
        val url = TestWebDav.configure(app)
        TestWebDav.client().apply {
            put(url + "a.md", "first".toByteArray(), "text/markdown")
            put(url + "b.md", "second".toByteArray(), "text/markdown")
        }
        rule.setContent { ImportSettingsScreen(SettingsViewModel(app), {}, {}) }
        rule.onNodeWithText("Scan server for note files").performClick()
        waitForText("2 files found")
        rule.onNodeWithText("Deselect all").performClick()
        rule.onNode(isToggleable() and hasText("b.md")).performClick()
        rule.onNodeWithText("Import").performClick()
        waitForText("Imported: 1, skipped: 0, failed: 0")
        assertEquals(listOf("b" to "second"), NotesStorage(app).loadActiveNotes().map { it.title to it.content })
    }

    @Test
    fun takeoutZipGoesThroughTheKeepWizardToItsSummary() {
        val zip = File(app.cacheDir, "takeout.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("Takeout/Keep/Note.json"))
            it.write("""{"title":"Kept","textContent":"from Keep","isPinned":true}""".toByteArray())
        }
        rule.setContent { PickerAnswers({ Uri.fromFile(zip) }) { ImportSettingsScreen(SettingsViewModel(app), {}, {}) } }
        rule.onNodeWithText("Pick takeout ZIP").performScrollTo().performClick()
        waitForText("Active notes: 1")
        rule.onNodeWithText("Start import").performScrollTo().performClick()
        waitForText("Import finished")
        rule.onNodeWithText("Pinned: 1", substring = true).assertExists()
        assertEquals(listOf("Kept"), NotesStorage(app).loadActiveNotes().map { it.title })
    }
}
