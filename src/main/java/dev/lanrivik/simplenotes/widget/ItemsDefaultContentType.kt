package dev.lanrivik.simplenotes.widget

/**
 * Yields null for every item, so no per-item content type is supplied.
 */
object ItemsDefaultContentType : (Any?) -> Any? {
        override fun invoke(it: Any?): Any? = null
    }
