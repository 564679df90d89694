/*
 * Orders plain name strings alphabetically, ignoring letter case.
 */
package dev.lanrivik.simplenotes.storage

class LoadNamesComparator : Comparator<String> {
    /**
     * Names differing only in case, such as "A" and "a", compare as 0.
     */
    override fun compare(a: String, b: String): Int = compareValues(a.lowercase(), b.lowercase())
}
