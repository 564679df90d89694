package dev.lanrivik.simplenotes.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dev.lanrivik.simplenotes.utils.Constants
import java.util.concurrent.TimeUnit

/**
 * Background sync through WorkManager, while auto sync is on and a server is set up: periodic at
 * the settings' interval, and once soon after a save.
 */
class SyncScheduler(context: Context) {
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
    private val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    private val enabled: Boolean
        get() = prefs.getBoolean(Constants.KEY_AUTO_SYNC, false) && savedBaseUrl(prefs) != null

    /** A one-time sync soon after a note was saved (or notes imported). */
    fun scheduleOnSaveSync() {
        if (!enabled) return
        val request = OneTimeWorkRequestBuilder<SyncWorker>().setConstraints(network).setInitialDelay(ON_SAVE_DELAY_S, TimeUnit.SECONDS).build()
        WorkManager.getInstance(context).enqueueUniqueWork(ON_SAVE_WORK, ExistingWorkPolicy.REPLACE, request)
    }

    /** (Re)schedules the periodic sync from the settings: on at the interval, or cancelled. */
    fun reschedule() {
        val workManager = WorkManager.getInstance(context)
        if (!enabled) {
            workManager.cancelUniqueWork(PERIODIC_WORK)
            return
        }
        val minutes = prefs.getLong(Constants.KEY_SYNC_INTERVAL_MINUTES, Constants.DEFAULT_SYNC_INTERVAL_MINUTES)
        val request = PeriodicWorkRequestBuilder<SyncWorker>(minutes, TimeUnit.MINUTES).setConstraints(network).build()
        workManager.enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    private companion object {
        const val ON_SAVE_WORK = "sync_on_save"
        const val PERIODIC_WORK = "sync_periodic"
        const val ON_SAVE_DELAY_S = 5L
    }
}

/** Runs a silent sync (skipped while another runs) and tells the app through [SyncEventBus]. */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        if (!SyncStateManager.tryStartSync(silent = true)) return Result.success()
        val result = WebDavSyncService(applicationContext).syncNotes()
        if (result.isSuccess) SyncStateManager.markCompleted() else SyncStateManager.errorIfVisible(result.errorMessage)
        SyncEventBus.emit(SyncEvent.SyncCompleted(result.isSuccess, result.syncedCount))
        return Result.success()
    }
}
