package dev.lanrivik.simplenotes.sync

import android.content.Context
import android.content.SharedPreferences
import com.github.sardine.impl.SardineException
import com.thegrizzlylabs.sardineandroid.DavResource
import com.thegrizzlylabs.sardineandroid.Sardine
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import dev.lanrivik.simplenotes.utils.Constants
import java.net.URLEncoder

/*
 * Where things live on the server, below the configured URL: `notes/<id>.json` (notes without a
 * folder), `notes/<folder>/<id>.json`, `notes-md/[<folder>/]<title>.md` (Markdown export) and
 * `folders.json` (the folders' metadata, tombstones included).
 */

/** The saved server URL with a trailing slash; null without one or in offline mode. */
internal fun savedBaseUrl(prefs: SharedPreferences): String? = prefs.getString(Constants.KEY_SERVER_URL, null)?.trim()
    ?.takeIf { it.isNotEmpty() && !prefs.getBoolean(Constants.KEY_OFFLINE_MODE, false) }?.trimEnd('/')?.plus("/")

internal fun savedSardine(
    prefs: SharedPreferences,
    user: String = prefs.getString(Constants.KEY_USERNAME, "").orEmpty(),
    password: String = prefs.getString(Constants.KEY_PASSWORD, "").orEmpty(),
): Sardine = OkHttpSardine().apply { setCredentials(user, password) }

/** A note file listed on the server. */
internal data class RemoteNote(val id: String, val url: String, val folder: String?, val resource: DavResource) {
    val etag: String? get() = normEtag(resource.etag)
}

/** Apache's ETag is weak (`W/"..."`) for a moment after a write. */
internal fun normEtag(etag: String?): String? = etag?.removePrefix("W/")

internal fun encodeName(name: String): String = URLEncoder.encode(name, "UTF-8").replace("+", "%20")

internal fun notesUrl(base: String) = base + "notes/"

internal fun markdownUrl(base: String) = base + "notes-md/"

/** The folder's collection below [root] (the root itself for null). */
internal fun folderUrl(root: String, folder: String?) = if (folder == null) root else root + encodeName(folder) + "/"

/** Creates the collection unless it exists (405). */
internal fun ensureDir(sardine: Sardine, url: String) {
    try {
        sardine.createDirectory(url)
    } catch (e: SardineException) {
        if (e.statusCode != 405) throw e
    }
}

/** The file's text, or null if the server has none (404). */
internal fun readOrNull(sardine: Sardine, url: String): String? = try {
    sardine.get(url).use { it.readBytes().toString(Charsets.UTF_8) }
} catch (e: SardineException) {
    if (e.statusCode == 404) null else throw e
}

/** The members of a collection (itself left out); empty if it does not exist. */
internal fun listMembers(sardine: Sardine, url: String): List<DavResource> = try {
    val self = java.net.URI(url).path.trimEnd('/')
    sardine.list(url).filter { it.path.trimEnd('/') != self }
} catch (e: SardineException) {
    if (e.statusCode == 404) emptyList() else throw e
}

/** Every note file below `notes/`, by id. */
internal fun listRemoteNotes(sardine: Sardine, base: String): Map<String, RemoteNote> {
    val root = notesUrl(base)
    val notes = HashMap<String, RemoteNote>()
    fun add(res: DavResource, dir: String, folder: String?) {
        if (!res.isDirectory && res.name.endsWith(".json")) {
            val id = res.name.removeSuffix(".json")
            notes[id] = RemoteNote(id, dir + encodeName(res.name), folder, res)
        }
    }
    for (res in listMembers(sardine, root)) {
        if (res.isDirectory) listMembers(sardine, folderUrl(root, res.name)).forEach { add(it, folderUrl(root, res.name), res.name) }
        else add(res, root, null)
    }
    return notes
}

/** Per note, the ETag of its server copy (and of its Markdown file) at the last sync. */
internal class SyncEtags(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("sync_etags", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, etag: String?) = prefs.edit().putString(key, normEtag(etag)).apply()

    fun remove(key: String) = prefs.edit().remove(key).remove("md:$key").apply()
}
