// STUB: replacement of the client class of com.thegrizzlylabs.sardineandroid (not served here),
// under its name; it hands every call to the served com.github.lookfirst:sardine (Apache httpclient).
package com.thegrizzlylabs.sardineandroid.impl

import com.github.sardine.SardineFactory
import com.github.sardine.impl.SardineException
import com.thegrizzlylabs.sardineandroid.DavResource
import com.thegrizzlylabs.sardineandroid.Sardine
import java.io.InputStream
import java.net.URL

class OkHttpSardine : Sardine {
    private val client = SardineFactory.begin()
    private val preemptiveHosts = HashSet<String>()

    override fun setCredentials(username: String, password: String) = client.setCredentials(username, password)

    override fun list(url: String): List<DavResource> = list(url, 1)

    override fun list(url: String, depth: Int): List<DavResource> = on(url) { list(it, depth) }.map { DavResource(it) }

    override fun get(url: String): InputStream = on(url) { get(it) }

    override fun put(url: String, data: ByteArray, contentType: String?) = on(url) { put(it, data, contentType) }

    override fun delete(url: String) = on(url) { delete(it) }

    override fun createDirectory(url: String) = on(url) { createDirectory(it) }

    /** By a depth-0 listing: Apache's mod_dav answers HEAD on a folder with 404. */
    override fun exists(url: String): Boolean = try {
        list(url, 0).isNotEmpty()
    } catch (e: SardineException) {
        if (e.statusCode == 404) false else throw e
    }

    /**
     * Calls the client with [url] encoded as OkHttp encodes it (spaces, non-ASCII, a `%` that starts no escape);
     * credentials go with the first request to each host.
     */
    private fun <T> on(url: String, call: com.github.sardine.Sardine.(String) -> T): T {
        val host = URL(url)
        synchronized(preemptiveHosts) {
            if (preemptiveHosts.add("${host.protocol}://${host.authority}")) client.enablePreemptiveAuthentication(host)
        }
        return client.call(url.replace(Regex("[^\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]|%(?![0-9A-Fa-f]{2})")) { m ->
            m.value.toByteArray().joinToString("") { "%%%02X".format(it) }
        })
    }
}
