// STUB: replacement of com.thegrizzlylabs.sardineandroid.DavResource (not served here): a listed
// WebDAV resource, wrapping the one of the served com.github.lookfirst:sardine.
package com.thegrizzlylabs.sardineandroid

import java.util.Date

class DavResource(private val resource: com.github.sardine.DavResource) {
    val isDirectory: Boolean get() = resource.isDirectory

    /** The last path segment, decoded. */
    val name: String get() = resource.name

    val etag: String? get() = resource.etag

    val modified: Date? get() = resource.modified

    val contentLength: Long get() = resource.contentLength ?: -1L

    /** The decoded path on the server. */
    val path: String get() = resource.path
}
