package dev.lanrivik.simplenotes.widget

/**
 * Yields null for every item, so no per-item key is supplied.
 */
object ItemsDefaultKey : (Any?) -> Any? {
        override fun invoke(it: Any?): Any? = null
    }
