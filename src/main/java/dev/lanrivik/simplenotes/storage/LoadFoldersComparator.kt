/*
 * Orders Folder models by lowercased name; the colour is never compared.
 */
package dev.lanrivik.simplenotes.storage

import dev.lanrivik.simplenotes.models.Folder

/**
 * Sortiert Folder case-insensitive nach Namen.
 */
class LoadFoldersComparator : Comparator<Folder> {
    /**
     * "b" sorts before "C" here, though plain string comparison puts "C" first.
     */
    override fun compare(a: Folder, b: Folder): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
