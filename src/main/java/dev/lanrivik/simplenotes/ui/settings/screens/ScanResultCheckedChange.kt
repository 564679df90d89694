package dev.lanrivik.simplenotes.ui.settings.screens

/**
 * Callback for when a scan result checkbox changes; forwards the item's index
 * together with the new checked state.
 */
internal class ScanResultCheckedChange(
    private val onSelectionChange: (Int, Boolean) -> Unit,
    private val index: Int
) : (Boolean) -> Unit {
    /**
     * The index is fixed at construction and must match the item's list position.
     */
    override fun invoke(checked: Boolean) {
        onSelectionChange(index, checked)
    }
}
