package dev.lanrivik.simplenotes.storage

import java.util.ArrayList

/**
 * Entfernt Eintraege ohne gueltigen Namen (null oder leer); Reihenfolge
 * und alle uebrigen Eintraege bleiben erhalten.
 */
fun List<FolderMeta>.sanitized(): List<FolderMeta> {
    val result = ArrayList<FolderMeta>()
    // Names of only whitespace, e.g. "  ", are dropped too, not just empty ones.
    for (meta in this) {
        // Gson kann den Namen trotz non-null Typ auf null setzen.
        if (meta.name.isNullOrBlank()) continue
        result.add(meta)
    }
    return result
}
