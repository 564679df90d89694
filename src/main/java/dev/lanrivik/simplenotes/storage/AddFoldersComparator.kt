package dev.lanrivik.simplenotes.storage

import java.util.Comparator

/**
 * Sortiert Folder-Metadaten case-insensitive nach Namen.
 */
class AddFoldersComparator <T> : Comparator<FolderMeta> {
    /**
     * lowercase() ignores the device locale, so ordering is the same everywhere.
     */
    override fun compare(a: FolderMeta, b: FolderMeta): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
