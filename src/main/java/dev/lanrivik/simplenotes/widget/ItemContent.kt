/*
 * Renders one row of a lazy note list as a selection card, highlighted when the note's id equals
 * the shared selected id. A click stores that id and passes it, with the lock, opacity and
 * font-scale values, to the optional settings callback. These state holders come from the caller,
 * so the click reads their values at that moment.
 */
package dev.lanrivik.simplenotes.widget

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import dev.lanrivik.simplenotes.models.Note

class ItemContent(
            private val items: List<Note>,
            private val onSettingsChanged: ((String, Boolean, Float, Float) -> Unit)?,
            private val currentSelectedId: MutableState<String?>,
            private val lockWidget: MutableState<Boolean>,
            private val opacity: MutableFloatState,
            private val fontSizeScale: MutableFloatState,
        ) {
            @Composable
            operator fun invoke(scope: LazyItemScope, index: Int) {
                // The index must lie within items, or this throws.
                val note = items[index]
                val isSelected = note.id == currentSelectedId.value
                // Keyed on note and callback; the cached lambda still reads the state values at
                // click time.
                val onClick = remember(note, onSettingsChanged) {
                    {
                        currentSelectedId.value = note.id
                        onSettingsChanged?.invoke(
                            note.id,
                            lockWidget.value,
                            opacity.floatValue,
                            fontSizeScale.floatValue
                        )
                    }
                }
                
                NoteSelectionCard(
                    note = note,
                    isSelected = isSelected,
                    onClick = onClick
                )
            }
        }
