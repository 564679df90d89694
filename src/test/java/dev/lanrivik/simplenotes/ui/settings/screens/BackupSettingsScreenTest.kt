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
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Answers every picker launched below it with [result], as the system file picker would. */
@Composable
fun PickerAnswers(result: () -> Any, content: @Composable () -> Unit) {
    val owner = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(code, result())
            }
        }
    }
    CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner, content = content)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class BackupSettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun backupWrittenAndRestoredInReplaceModeGivesTheBackupsNotes() {
        val storage = NotesStorage(app)
        val a = Note(title = "A").also(storage::saveNote)
        storage.saveNote(Note(title = "B"))
        val uri = Uri.fromFile(File(app.cacheDir, "backup.json"))
        rule.setContent { PickerAnswers({ uri }) { BackupSettingsScreen(SettingsViewModel(app)) {} } }
        waitForText("Notes on this device: 2")
        rule.onNodeWithText("Create backup").performClick()
        waitForText("Backup saved: 2 notes")

        storage.deleteNote(a.id)
        storage.saveNote(Note(title = "C"))
        rule.onNodeWithText("Replace").performClick()
        rule.onNodeWithText("Restore").performClick()
        waitForText("2 notes restored, local notes replaced")
        assertEquals(listOf("A", "B"), storage.loadActiveNotes().map { it.title }.sorted())
    }
}
