/*
 * Turns a per-note content-type function into an index lookup, so a lazy list gets each position's
 * type.
 */
package dev.lanrivik.simplenotes.widget

import dev.lanrivik.simplenotes.models.Note

class ItemContentTypeAt(
            private val contentType: (Note) -> Any?,
            private val items: List<Note>,
        ) : (Int) -> Any? {
            override fun invoke(index: Int): Any? {
                return contentType(items[index])
            }
        }
