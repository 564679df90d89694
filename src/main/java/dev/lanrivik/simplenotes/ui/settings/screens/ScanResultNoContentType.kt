package dev.lanrivik.simplenotes.ui.settings.screens

/**
 * Default content type for scan result list items: always null.
 */
object ScanResultNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same null result.
     */
    override fun invoke(it: Any?): Any? = null
}
