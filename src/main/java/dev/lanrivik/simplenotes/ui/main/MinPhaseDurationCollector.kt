package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncPhase
import dev.lanrivik.simplenotes.sync.SyncProgress
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Internal collector that enforces a minimum display duration per sync phase
 * before emitting the next progress update.
 */
internal class MinPhaseDurationCollector(
    private val lastPhase: Ref.ObjectRef<SyncPhase?>,
    private val lastEmitTime: Ref.LongRef,
    private val minMs: Long,
    private val downstream: FlowCollector<SyncProgress>
) : FlowCollector<SyncProgress> {
    override suspend fun emit(value: SyncProgress) {
        // No delay for IDLE or when the previous phase was IDLE
        if (value.phase != SyncPhase.IDLE && lastPhase.element != SyncPhase.IDLE
            && value.phase != lastPhase.element) {
            // With minMs 500 and the last emit 200 ms ago, the new phase waits 300 ms; updates
            // within the same phase pass at once.
            val elapsed = System.currentTimeMillis() - lastEmitTime.element
            val remaining = minMs - elapsed
            if (remaining > 0) {
                delay(remaining)
            }
        }
        downstream.emit(value)
        // Timing starts after downstream returns, so the shown phase gets its full minimum.
        lastEmitTime.element = System.currentTimeMillis()
        lastPhase.element = value.phase
    }
}
