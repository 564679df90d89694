package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncEventBus

/**
 * Collects [SyncEvent]s from the global [SyncEventBus] and reloads notes
 * after a successful sync.
 */
suspend fun collectSyncEvents(activity: ComposeMainActivity) {
    // Suspends while collection runs; cancel the calling coroutine to stop it.
    SyncEventBus.events.collect(SyncEventCollector(activity))
}
