package dev.lanrivik.simplenotes.ui.settings.screens

/**
 * Maps a scan result index to the key of the item at that position.
 */
class ScanResultKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Throws if the index falls outside items; items must match the list.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
