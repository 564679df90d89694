/*
 * Describes one note download: its id, URL, WebDAV resource, optional server ETag and modification
 * time.
 */
package dev.lanrivik.simplenotes.sync.parallel

import com.thegrizzlylabs.sardineandroid.DavResource

data class DownloadTask(val noteId: String, val url: String, val resource: DavResource, val serverETag: String?, val serverModified: Long)
