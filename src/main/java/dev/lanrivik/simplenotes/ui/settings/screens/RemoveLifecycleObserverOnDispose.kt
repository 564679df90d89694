package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * DisposableEffectResult that removes the lifecycle observer when the Composable
 * leaves the composition tree.
 */
class RemoveLifecycleObserverOnDispose(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Without this, the lifecycle keeps a reference to the observer after the composable is gone
     * and keeps sending it events.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
