package dev.lanrivik.simplenotes.sync

/** The step a sync is in, shown by the main screen's sync banner. */
enum class SyncPhase {
    IDLE,
    PREPARING,
    UPLOADING,
    UPLOADING_EXPORTING_MARKDOWN,
    DOWNLOADING,
    DELETING,
    IMPORTING_MARKDOWN,
    COMPLETED,
    ERROR,
    INFO
}
