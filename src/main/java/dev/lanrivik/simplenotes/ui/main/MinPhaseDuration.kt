package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.sync.SyncPhase
import dev.lanrivik.simplenotes.sync.SyncProgress
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Re-emits this flow, retiming phase transitions so that each
 * [SyncPhase] stays visible for at least [minMs] milliseconds before the
 * next phase is emitted downstream.
 *
 * A [SyncPhase.COMPLETED] or [SyncPhase.ERROR] event is emitted without delay.
 *
 * @receiver Sync progress stream to retime.
 * @param minMs Minimum milliseconds a phase must remain visible.
 */
internal fun Flow<SyncProgress>.withMinPhaseDuration(
    minMs: Long
): Flow<SyncProgress> = flow {
    // Zero makes the first gap huge, so the first event never waits.
    var lastEmitTime = 0L
    var lastPhase: SyncPhase = SyncPhase.IDLE
    this@withMinPhaseDuration.collect { next ->
        // Force a minimum pause between phase transitions so the UI cannot
        // skip states.
        val now = System.currentTimeMillis()
        val dt = now - lastEmitTime
        val isTerminal = next.phase == SyncPhase.COMPLETED || next.phase == SyncPhase.ERROR
        if (lastPhase != next.phase && !isTerminal && dt < minMs) {
            // Sleeps only the remainder: minMs 400 with 150 ms elapsed waits 250 ms.
            delay(minMs - dt)
        }
        // Read after the delay so the next gap counts from the real emit.
        lastEmitTime = System.currentTimeMillis()
        lastPhase = next.phase
        emit(next)
    }
}
