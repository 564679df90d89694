/*
 * Compares folder metadata by lowercased name only; colour, timestamp and deleted flag play no
 * part.
 */
package dev.lanrivik.simplenotes.storage

/**
 * Sortiert Folder-Metadaten case-insensitive nach Namen.
 */
class AddFolderComparator : Comparator<FolderMeta> {
    /**
     * "Work" and "work" compare as 0, so a stable sort keeps their input order.
     */
    override fun compare(a: FolderMeta, b: FolderMeta): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
