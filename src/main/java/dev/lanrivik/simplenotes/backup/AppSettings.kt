/*
 * Carries the app's settings between SharedPreferences and a backup. from reads every key and
 * falls back to fixed defaults for missing ones, and applyTo writes them back. The server URL,
 * username and password are read only when withServer is true. A backup made without them
 * therefore restores none of them and leaves the device's stored server values as they are.
 */
package dev.lanrivik.simplenotes.backup

import android.content.SharedPreferences
import dev.lanrivik.simplenotes.utils.Constants

/** The app settings in a backup; the server fields are null unless the user chose to include them. */
data class AppSettings(
    val serverUrl: String? = null,
    val username: String? = null,
    val password: String? = null,
    val offlineMode: Boolean = false,
    val autoSync: Boolean = false,
    val syncIntervalMinutes: Long = Constants.DEFAULT_SYNC_INTERVAL_MINUTES,
    val markdownExport: Boolean = false,
    val defaultPreviewMode: Boolean = false,
) {
    /** Writes these settings; the server fields only when present. */
    fun applyTo(prefs: SharedPreferences) {
        val edit = prefs.edit()
            .putBoolean(Constants.KEY_OFFLINE_MODE, offlineMode)
            .putBoolean(Constants.KEY_AUTO_SYNC, autoSync)
            .putLong(Constants.KEY_SYNC_INTERVAL_MINUTES, syncIntervalMinutes)
            .putBoolean(Constants.KEY_MARKDOWN_EXPORT, markdownExport)
            .putBoolean(Constants.KEY_DEFAULT_PREVIEW_MODE, defaultPreviewMode)
        // Only the server URL decides this: with a URL present, a null username or password is
        // still written, and putString with null removes that key from the preferences.
        if (serverUrl != null) {
            edit.putString(Constants.KEY_SERVER_URL, serverUrl)
                .putString(Constants.KEY_USERNAME, username)
                .putString(Constants.KEY_PASSWORD, password)
        }
        // apply commits the whole batch together in memory and writes it to disk in the
        // background, so reads right after already see the new values.
        edit.apply()
    }

    companion object {
        fun from(prefs: SharedPreferences, withServer: Boolean) = AppSettings(
            serverUrl = if (withServer) prefs.getString(Constants.KEY_SERVER_URL, null) else null,
            username = if (withServer) prefs.getString(Constants.KEY_USERNAME, null) else null,
            password = if (withServer) prefs.getString(Constants.KEY_PASSWORD, null) else null,
            offlineMode = prefs.getBoolean(Constants.KEY_OFFLINE_MODE, false),
            autoSync = prefs.getBoolean(Constants.KEY_AUTO_SYNC, false),
            syncIntervalMinutes = prefs.getLong(Constants.KEY_SYNC_INTERVAL_MINUTES, Constants.DEFAULT_SYNC_INTERVAL_MINUTES),
            markdownExport = prefs.getBoolean(Constants.KEY_MARKDOWN_EXPORT, false),
            defaultPreviewMode = prefs.getBoolean(Constants.KEY_DEFAULT_PREVIEW_MODE, false),
        )
    }
}
