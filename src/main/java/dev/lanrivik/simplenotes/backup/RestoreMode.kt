package dev.lanrivik.simplenotes.backup

/** How restored notes meet the notes already on the device. */
enum class RestoreMode {
    /** Keep local notes, add the restored ones that are missing. */
    MERGE,
    /** Delete local notes, keep only the restored ones. */
    REPLACE,
    /** Restored notes replace local notes with the same id; others are kept. */
    OVERWRITE_DUPLICATES
}
