package dev.lanrivik.simplenotes.ui.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for offline-mode changes that updates the server-configured state.
 */
internal class ServerConfigCollector(
    private val model: MainViewModel
) : FlowCollector<Boolean> {
    /**
     * A true value means offline, which forces false even when a server config exists.
     */
    override suspend fun emit(value: Boolean) {
        // Update _isServerConfigured: server must be configured AND not in offline mode
        model._isServerConfigured.value = !value && model.hasServerConfig()
    }
}
