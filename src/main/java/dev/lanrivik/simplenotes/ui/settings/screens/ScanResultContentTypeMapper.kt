package dev.lanrivik.simplenotes.ui.settings.screens

/**
 * Maps a scan result index to the content type of the item at that position.
 */
class ScanResultContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Throws if the index falls outside items; items must match the list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
