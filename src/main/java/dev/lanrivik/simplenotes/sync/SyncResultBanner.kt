package dev.lanrivik.simplenotes.sync

import android.content.Context
import dev.lanrivik.simplenotes.R

/**
 * The banner text for a finished sync, or null when nothing changed. Written for the main screen
 * until the sync engine brings its own; keep the fuller one then.
 */
fun buildSyncResultBanner(context: Context, result: SyncResult): String? =
    if (result.syncedCount > 0) context.getString(R.string.toast_sync_success, result.syncedCount) else null
