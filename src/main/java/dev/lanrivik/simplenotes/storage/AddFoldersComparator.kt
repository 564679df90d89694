/*
 * Orders folder metadata alphabetically by lowercased name, whatever the other fields hold.
 */
package dev.lanrivik.simplenotes.storage

/**
 * Sortiert Folder-Metadaten case-insensitive nach Namen.
 */
class AddFoldersComparator : Comparator<FolderMeta> {
    /**
     * lowercase() uses the root locale, so the order is the same on every device.
     */
    override fun compare(a: FolderMeta, b: FolderMeta): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
