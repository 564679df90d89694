package dev.lanrivik.simplenotes.testing

import android.content.Context
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import dev.lanrivik.simplenotes.utils.Constants
import java.util.UUID

/**
 * The local WebDAV server for tests run with [WebDavTestRunner]: `simplenotes.dav.url/user/password` properties
 * or SIMPLENOTES_DAV_* variables, else server/webdav.sh's defaults (the script is started and prints the URL).
 */
object TestWebDav {
    val user: String = setting("user") ?: "notes"
    val password: String = setting("password") ?: "notes-secret"
    val baseUrl: String by lazy { setting("url") ?: startServer() }

    fun client() = OkHttpSardine().apply { setCredentials(user, password) }

    /** A new empty collection on the server; its URL ends with a slash. */
    fun freshCollection(): String {
        val url = "${baseUrl.trimEnd('/')}/t-${UUID.randomUUID()}/"
        client().createDirectory(url)
        return url
    }

    /** Writes the app's server settings (online, this user) for [url], a fresh collection by default. */
    fun configure(context: Context, url: String = freshCollection(), password: String = this.password): String {
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(Constants.KEY_SERVER_URL, url)
            .putString(Constants.KEY_USERNAME, user)
            .putString(Constants.KEY_PASSWORD, password)
            .putBoolean(Constants.KEY_OFFLINE_MODE, false)
            .commit()
        return url
    }

    private fun setting(name: String): String? =
        System.getProperty("simplenotes.dav.$name") ?: System.getenv("SIMPLENOTES_DAV_${name.uppercase()}")

    private fun startServer(): String {
        val process = ProcessBuilder("bash", "server/webdav.sh", "start").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val out = process.inputStream.bufferedReader().readText().trim()
        check(process.waitFor() == 0) { "server/webdav.sh start failed" }
        return out.lines().last()
    }
}
