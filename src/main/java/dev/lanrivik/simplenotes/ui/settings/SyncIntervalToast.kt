package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.R

/**
 * Picks the `toast_sync_interval_*` phrase matching the selected minutes (30 min text for any
 * other value) and emits the formatted sync interval toast.
 */
internal class SyncIntervalToast(
    private val minutes: Long,
    private val model: SettingsViewModel,
) {
    suspend operator fun invoke() {
        // Any value other than 15 or 60, including zero or negative minutes, gets the 30-minute
        // phrase.
        val phrase =
            when (minutes) {
                15L -> model.getString(R.string.toast_sync_interval_15min)
                60L -> model.getString(R.string.toast_sync_interval_60min)
                else -> model.getString(R.string.toast_sync_interval_30min)
            }
        // The phrase is localized first, then inserted into the outer template.
        model.emitToast(model.getString(R.string.toast_sync_interval, phrase))
    }
}
