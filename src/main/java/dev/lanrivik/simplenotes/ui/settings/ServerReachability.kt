package dev.lanrivik.simplenotes.ui.settings

import dev.lanrivik.simplenotes.utils.Logger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Checks whether the server answers a plain request to [serverUrl].
 *
 * Returns true for 2xx and 401 (server up, authentication required).
 * Returns false if the server is unreachable, the URL is malformed, or any other status is returned.
 */
internal suspend fun isReachable(serverUrl: String): Boolean {
    return try {
        val connection = URL(serverUrl).openConnection() as HttpURLConnection
        try {
            // Each phase gives up after 3000 ms, so an unresponsive host yields false within
            // seconds.
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            val code = connection.responseCode
            code in 200..299 || code == 401
        } finally {
            // Runs even if responseCode throws; that exception then reaches the outer catch, which
            // returns false.
            connection.disconnect()
        }
    } catch (e: Exception) {
        Logger.e("SettingsViewModel", "Server check failed: ${e.message}")
        false
    }
}
