/*
 * Orders folder metadata by lowercased name, ignoring the deleted flag.
 */
package dev.lanrivik.simplenotes.storage

class RenameFolderComparator : Comparator<FolderMeta> {
    /**
     * Equal lowercased names yield 0, leaving their relative order to the sort.
     */
    override fun compare(a: FolderMeta, b: FolderMeta): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
