package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.runtime.DisposableEffectResult
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel

/**
 * DisposableEffectResult that saves server settings when the Composable leaves
 * the composition tree.
 */
class SaveServerSettingsOnDispose(
    private val viewModel: SettingsViewModel
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, so edits are saved when the
     * screen closes.
     */
    override fun dispose() {
        viewModel.saveServerSettingsManually()
    }
}
