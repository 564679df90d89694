package dev.lanrivik.simplenotes.models

/**
 * Tracks deleted note IDs for sync across devices.
 *
 * @param id Original note ID
 * @param deletedAt When the deletion was detected (milliseconds)
 * @param deviceId Which device detected the deletion
 */
data class DeletionRecord(
    val id: String,
    val deletedAt: Long,
    val deviceId: String
)
