package dev.lanrivik.simplenotes.storage

import com.google.gson.annotations.SerializedName

/**
 * Zusatz-Metadaten einer Folder, die zusätzlich zum Namen gespeichert
 * werden: Farbe und Änderungs-Tracking (`updatedAt`, `deleted`).
 */
data class FolderMeta(
    @SerializedName("name")
    val name: String,
    // Fehlt das Feld in den gespeicherten Daten, bleibt die Farbe `null`.
    @SerializedName("color")
    val color: String? = null,
    /** Zeitpunkt der letzten Änderung an dieser Folder. */
    @SerializedName("updatedAt")
    val updatedAt: Long = 0L,
    /** Tombstone: Folder wurde gelöscht. */
    @SerializedName("deleted")
    val deleted: Boolean = false,
)
