/*
 * Immutable Keep import options. By default, archived and trashed notes are excluded and conflicts
 * use SKIP.
 */
package dev.lanrivik.simplenotes.ui.settings.keepimport

import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy

data class KeepImportOptionsHolder(
    val includeArchived: Boolean = false,
    val includeTrashed: Boolean = false,
    val conflictStrategy: ConflictStrategy = ConflictStrategy.SKIP,
)
