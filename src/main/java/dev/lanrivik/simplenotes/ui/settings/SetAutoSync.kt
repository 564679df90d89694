package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.R

// String lookup is passed in because the view model's own getString is private.
suspend fun SettingsViewModel.setAutoSync(enabled: Boolean, resolveString: (Int) -> String) {
    if (enabled) {
        checkAndPromptBatteryOptimization()
    }
    // Emitted whether sync is enabled or disabled, and before the toast, so the network monitor
    // restarts either way.
    _events.emit(SettingsViewModel.SettingsEvent.RestartNetworkMonitor)
    if (enabled) {
        emitToast(resolveString(R.string.toast_auto_sync_enabled))
    } else {
        emitToast(resolveString(R.string.toast_auto_sync_disabled))
    }
}
