package dev.lanrivik.simplenotes.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * CreationExtras producer for view models on [ComposeMainActivity].
 * Uses the extras from an explicit producer first and falls through to
 * the activity's default extras when there is no producer or it
 * returns null.
 */
class ComposeMainActivityCreationExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    /**
     * The activity's defaults are used only when no producer was passed; a given producer's extras
     * are used as they are.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
