package dev.lanrivik.simplenotes.sync

import android.content.Context

/**
 * Background sync through WorkManager. SKELETON: written by the sync scheduling issue.
 */
class SyncScheduler(context: Context) {
    private val context = context.applicationContext

    /** A one-time sync soon after a note was saved (or notes imported). */
    fun scheduleOnSaveSync(): Unit = TODO("sync scheduling")

    /** (Re)schedules the periodic sync from the settings: on at the interval, or cancelled. */
    fun reschedule(): Unit = TODO("sync scheduling")
}
