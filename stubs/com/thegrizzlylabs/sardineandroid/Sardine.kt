// STUB: replacement of the WebDAV client interface of com.thegrizzlylabs.sardineandroid, which no
// registry here serves. Only the members this project calls; [impl.OkHttpSardine] implements them
// with the served com.github.lookfirst:sardine. Errors are IOExceptions
// (com.github.sardine.impl.SardineException carries the HTTP status).
package com.thegrizzlylabs.sardineandroid

import java.io.InputStream

interface Sardine {
    fun setCredentials(username: String, password: String)

    /** The collection at [url] (listed first) and its members. */
    fun list(url: String): List<DavResource>

    /** [depth] 0: the resource itself; 1: the collection and its members. */
    fun list(url: String, depth: Int): List<DavResource>

    /** The file's content; the caller closes the stream. */
    fun get(url: String): InputStream

    fun put(url: String, data: ByteArray, contentType: String?)

    fun delete(url: String)

    fun createDirectory(url: String)

    fun exists(url: String): Boolean
}
