/*
 * Renders single settings screens in a plain activity and checks their side effects: the app
 * locale, the debug unlock, the logger switch and the editor's preview default. Screens and
 * assertions share the app's SharedPreferences through the application context.
 */
package dev.lanrivik.simplenotes.ui.settings

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.ui.editor.NoteEditorViewModel
import dev.lanrivik.simplenotes.ui.settings.screens.AboutScreen
import dev.lanrivik.simplenotes.ui.settings.screens.DebugSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.DisplaySettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.LanguageSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.SettingsMainScreen
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun choosingGermanSetsTheAppLocale() {
        // The settings activity is an AppCompat one; AppCompat applies app locales through its delegates.
        rule.runOnUiThread { AppCompatDelegate.create(rule.activity, null).onCreate(null) }
        rule.setContent { LanguageSettingsScreen {} }
        rule.onNodeWithText("Deutsch").performClick()
        rule.waitForIdle()
        // The chosen option must reach the process-wide AppCompat locale list, whose tag for
        // German is de.
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        rule.onNodeWithText("Deutsch").assertIsSelected()
    }

    @Test
    fun sevenTapsOnTheVersionUnlockDebug() {
        // Reset so that Debug appearing later can only come from the taps.
        devOptionsUnlocked = false
        val vm = SettingsViewModel(app)
        rule.setContent {
            // The back callback flips this flag, swapping AboutScreen for the main screen with the
            // same view model.
            var about by remember { mutableStateOf(true) }
            if (about) AboutScreen(vm, {}, { about = false }) else SettingsMainScreen(vm, {}, {})
        }
        // Substring match because the version row holds more than the word Version.
        repeat(7) { rule.onNodeWithText("Version", substring = true).performClick() }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Debug").assertExists()
    }

    @Test
    fun debugSwitchControlsLoggerOutput() {
        rule.setContent { DebugSettingsScreen(SettingsViewModel(app)) {} }
        rule.onNodeWithText("Sync debug logging").performClick()
        // Logged while the switch is on; the second click turns it off, so only the on message may
        // appear under the tag.
        Logger.d("SettingsTest", "on")
        rule.onNodeWithText("Sync debug logging").performClick()
        Logger.d("SettingsTest", "off")
        assertEquals(listOf("on"), ShadowLog.getLogsForTag("SettingsTest").map { it.msg })
        // The default of true makes this pass only if the pref was written as false, not merely
        // absent.
        assertTrue(!prefs.getBoolean(Constants.KEY_SYNC_DEBUG_LOGGING, true))
    }

    @Test
    fun displaySwitchSetsTheEditorPreviewDefault() {
        rule.setContent { DisplaySettingsScreen(SettingsViewModel(app)) {} }
        rule.onNodeWithText("Open notes in preview").performClick()
        // An editor view model created after the click must already see the preview default, so
        // the switch has to persist it.
        assertTrue(NoteEditorViewModel(app).uiState.value.defaultStartInPreviewMode)
    }
}
