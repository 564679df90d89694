package dev.lanrivik.simplenotes.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModelProvider.Factory producer for view models on
 * [ComposeMainActivity]. Returns the activity's default factory.
 */
class ComposeMainActivityViewModelFactory(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    /**
     * Read on each call, so the factory is looked up when a view model is requested, not when this
     * producer is built.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
