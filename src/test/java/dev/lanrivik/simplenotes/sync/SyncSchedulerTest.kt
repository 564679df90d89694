/*
 * Runs SyncScheduler's periodic sync through WorkManager's test support. The synchronous executor
 * makes the worker run inline once the test driver marks its constraints met. The test checks the
 * repeat interval, the completion event on SyncEventBus, the uploaded note's status, and that
 * turning auto sync off cancels the unique periodic work. Settings are written to shared
 * preferences before each reschedule call, because reschedule reads them from there.
 */
package dev.lanrivik.simplenotes.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import dev.lanrivik.simplenotes.utils.Constants
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(WebDavTestRunner::class)
class SyncSchedulerTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun periodicRunSyncsAndEmitsCompletion() = runBlocking {
        // Must come before any WorkManager use, so that work enqueued by reschedule runs on the
        // calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Clears sync state that is held statically, so nothing left from an earlier test affects
        // this one.
        SyncStateManager.reset()
        TestWebDav.configure(app)
        app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.KEY_AUTO_SYNC, true).putLong(Constants.KEY_SYNC_INTERVAL_MINUTES, 15).commit()
        val note = Note(title = "Background", syncStatus = SyncStatus.PENDING).also { NotesStorage(app).saveNote(it) }
        SyncScheduler(app).reschedule()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_periodic").get().single()
        // The stored interval of 15 minutes must reach WorkManager as 15 × 60,000 = 900,000 ms.
        assertEquals(15 * 60_000L, work.periodicityInfo?.repeatIntervalMillis)
        val event = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { SyncEventBus.events.first() }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // The one pending note saved above is expected to produce a successful completion with a
        // count of 1.
        assertEquals(SyncEvent.SyncCompleted(true, 1), withTimeout(30_000) { event.await() })
        assertEquals(SyncStatus.SYNCED, NotesStorage(app).loadNote(note.id)!!.syncStatus)
        app.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.KEY_AUTO_SYNC, false).commit()
        SyncScheduler(app).reschedule()
        // With auto sync off, reschedule is expected to cancel the periodic work rather than leave
        // it enqueued.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_periodic").get().all { it.state == WorkInfo.State.CANCELLED })
    }
}
