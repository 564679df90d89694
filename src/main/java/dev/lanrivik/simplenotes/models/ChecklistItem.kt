package dev.lanrivik.simplenotes.models

import java.util.UUID

/**
 * One item of a checklist note.
 *
 * @param order position in the list as the user arranged it
 * @param originalOrder position before the item was checked, so unchecking can put it back
 */
data class ChecklistItem(
    val id: String = UUID.randomUUID().toString(),
    val text: String = "",
    val isChecked: Boolean = false,
    val order: Int = 0,
    val originalOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
)
