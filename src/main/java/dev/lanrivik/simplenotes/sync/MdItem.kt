/*
 * Pairs a listed WebDAV resource with its full URL and optional folder.
 */
package dev.lanrivik.simplenotes.sync

import com.thegrizzlylabs.sardineandroid.DavResource

internal data class MdItem(
    val resource: DavResource,
    val fileUrl: String,
    val folder: String?,
)
