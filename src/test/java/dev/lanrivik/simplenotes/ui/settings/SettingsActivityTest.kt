/*
 * Drives the real settings activity under Robolectric: one test walks every entry screen and back,
 * and the other turns on background sync and checks the toasts and the periodic work it schedules.
 */
package dev.lanrivik.simplenotes.ui.settings

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import dev.lanrivik.simplenotes.utils.Constants
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<SettingsActivity>()

    /**
     * Leaving home is proven by its title text vanishing, and the return by that text reappearing
     * after the Back icon is pressed.
     */
    private fun opensAndReturns(entry: String, home: String = "Settings") {
        rule.onNodeWithText(entry).performClick()
        rule.onNodeWithText(home).assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText(home).assertExists()
    }

    @Test
    fun everyEntryOpensItsScreenAndBackReturns() {
        // Package-level flag shared with other tests; it must be true for the Debug entry to be
        // listed.
        devOptionsUnlocked = true
        listOf("Language", "Server", "Markdown export", "Backup & restore", "Import notes", "Trash", "Display", "Debug")
            .forEach { opensAndReturns(it) }
        // On the About screen, Changelog and Contributors each use the other's label as the home
        // marker.
        rule.onNodeWithText("About").performClick()
        opensAndReturns("Changelog", "Contributors")
        opensAndReturns("Contributors", "Changelog")
    }

    @Test
    fun autoSyncAndIntervalScheduleTheBackgroundSyncAndToast() {
        // Installs a synchronous test WorkManager, so the scheduling done by the screen and the
        // lookup below use the same instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(rule.activity)
        rule.activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(Constants.KEY_SERVER_URL, "http://localhost:1/").commit()
        rule.onNodeWithText("Sync").performClick()
        rule.onNodeWithText("Sync in the background").performClick()
        rule.waitForIdle()
        assertEquals("Auto sync enabled", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Every 60 minutes").performClick()
        rule.waitForIdle()
        assertEquals("Sync interval: every 60 minutes", ShadowToast.getTextOfLatestToast())
        // Exactly one job under the unique name, repeating every 60 minutes, which is 3,600,000
        // ms.
        val work = WorkManager.getInstance(rule.activity).getWorkInfosForUniqueWork("sync_periodic").get().single()
        assertEquals(TimeUnit.MINUTES.toMillis(60), work.periodicityInfo!!.repeatIntervalMillis)
    }
}
