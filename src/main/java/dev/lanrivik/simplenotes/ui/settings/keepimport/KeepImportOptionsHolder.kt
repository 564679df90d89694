package dev.lanrivik.simplenotes.ui.settings.keepimport

import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy

/** The user's choices for a Keep import. */
data class KeepImportOptionsHolder(
    val includeArchived: Boolean = false,
    val includeTrashed: Boolean = false,
    val conflictStrategy: ConflictStrategy = ConflictStrategy.SKIP,
)
