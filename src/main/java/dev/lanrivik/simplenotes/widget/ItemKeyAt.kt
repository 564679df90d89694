/*
 * Turns a per-note key function into an index lookup, giving a lazy list each position's key.
 */
package dev.lanrivik.simplenotes.widget

import dev.lanrivik.simplenotes.models.Note

class ItemKeyAt(
            private val key: (Note) -> Any?,
            private val items: List<Note>,
        ) : (Int) -> Any? {
            override fun invoke(index: Int): Any? {
                return key(items[index])
            }
        }
