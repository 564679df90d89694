package dev.lanrivik.simplenotes.sync

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

sealed class SyncEvent {
    /** A sync (background or foreground) ended; [count] notes changed. */
    data class SyncCompleted(val success: Boolean, val count: Int) : SyncEvent()
}

/** App-wide events of syncs that ran outside the screen, e.g. in the background worker. */
object SyncEventBus {
    private val _events = MutableSharedFlow<SyncEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<SyncEvent> = _events.asSharedFlow()

    fun emit(event: SyncEvent) {
        _events.tryEmit(event)
    }
}
