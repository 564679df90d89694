package dev.lanrivik.simplenotes.utils

/** The app's settings: one SharedPreferences file, written by the settings screens. */
object Constants {
    const val PREFS_NAME = "simple_notes_prefs"

    /** Full server URL with protocol, e.g. `http://host:port/notes`. */
    const val KEY_SERVER_URL = "server_url"
    const val KEY_USERNAME = "username"
    const val KEY_PASSWORD = "password"
    const val KEY_OFFLINE_MODE = "offline_mode"
    const val KEY_AUTO_SYNC = "auto_sync_enabled"
    const val KEY_SYNC_INTERVAL_MINUTES = "sync_interval_minutes"
    const val DEFAULT_SYNC_INTERVAL_MINUTES = 30L
    const val KEY_MARKDOWN_EXPORT = "markdown_export_enabled"
    const val KEY_SYNC_DEBUG_LOGGING = "sync_debug_logging"
    const val KEY_DEFAULT_PREVIEW_MODE = "editor_default_preview_mode"
    /** Set once the checklists synced before were marked for upload again (start-up upkeep). */
    const val KEY_CHECKLISTS_RESYNCED = "checklists_resynced"
}
