package dev.lanrivik.simplenotes.models

/**
 * Represents the synchronization status of a note.
 */
enum class SyncStatus {
    /** Note exists only locally, never synced to server */
    LOCAL_ONLY,
    /** Note is synced with the server */
    SYNCED,
    /** Note has local changes not yet pushed to server */
    PENDING,
    /** Local and server versions differ */
    CONFLICT,
    /** Note was deleted on server */
    DELETED_ON_SERVER
}
