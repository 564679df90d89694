package dev.lanrivik.simplenotes.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * ViewModelStore producer for view models on [ComposeMainActivity].
 * Returns the activity's own store.
 */
class ComposeMainActivityViewModelStore(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    /**
     * Fetched on each call rather than captured when this producer is built.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
