package dev.lanrivik.simplenotes.sync

import android.content.Context
import dev.lanrivik.simplenotes.R

/** The banner text of a finished sync: what it synced, found deleted or purged; null if nothing. */
fun buildSyncResultBanner(context: Context, result: SyncResult): String? = listOfNotNull(
    result.syncedCount.takeIf { it > 0 }?.let { context.getString(R.string.toast_sync_success, it) },
    result.deletedOnServerCount.takeIf { it > 0 }?.let { context.getString(R.string.sync_deleted_on_server_count, it) },
    result.purgedFromServerCount.takeIf { it > 0 }?.let { context.getString(R.string.sync_deleted_from_server_count, it) },
).joinToString(" · ").ifEmpty { null }
