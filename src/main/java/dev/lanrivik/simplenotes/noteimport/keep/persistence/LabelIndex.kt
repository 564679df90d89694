/*
 * Keeps each label's note IDs in insertion order and round-trips the index through Gson JSON, with
 * fromJson returning null instead of throwing on a parse failure.
 */
package dev.lanrivik.simplenotes.noteimport.keep.persistence

import com.google.gson.Gson
import dev.lanrivik.simplenotes.utils.Logger

/**
 * Label-Index der Keep-Notizen.
 *
 * Ordnet jedem Label die IDs der zugehörigen Notizen zu.
 */
data class LabelIndex(
    val labels: MutableMap<String, MutableSet<String>> = linkedMapOf()
) {
    fun add(label: String, noteId: String) {
        // The set is created on a label's first use, so adding the same ID twice to one label
        // stores it once.
        labels.getOrPut(label) { linkedSetOf() }.add(noteId)
    }

    fun toJson(): String = Gson().toJson(this)

    /**
     * Counts labels, not note IDs.
     */
    fun size(): Int = labels.size

    companion object {
        fun fromJson(json: String): LabelIndex? {
            return try {
                Gson().fromJson(json, LabelIndex::class.java)
            } catch (e: Exception) {
                // Only a warning is logged; callers must handle null.
                Logger.w(TAG, "Label index corrupt: ${e.message}")
                null
            }
        }

        private const val TAG = "LabelIndex"
    }
}
