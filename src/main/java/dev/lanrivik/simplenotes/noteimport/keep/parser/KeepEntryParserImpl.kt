package dev.lanrivik.simplenotes.noteimport.keep.parser

import com.google.gson.Gson
import dev.lanrivik.simplenotes.noteimport.keep.zip.KeepZipEntry
import java.io.IOException

/** A Keep note as the takeout JSON holds it (timestamps in microseconds). */
data class KeepNote(
    val title: String = "",
    val textContent: String = "",
    val listContent: List<ListItem>? = null,
    val color: String? = null,
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val isTrashed: Boolean = false,
    val labels: List<Label>? = null,
    val createdTimestampUsec: Long = 0,
    val userEditedTimestampUsec: Long = 0,
    val attachments: List<Attachment>? = null,
    val sharees: List<Sharee>? = null,
) {
    data class ListItem(val text: String = "", val isChecked: Boolean = false)
    data class Label(val name: String = "")
    data class Attachment(val filePath: String = "", val mimetype: String = "")
    data class Sharee(val email: String = "")
}

/** Parses a takeout entry: its JSON, or the HTML page through [htmlFallback] when there is no JSON. */
class KeepEntryParserImpl(private val htmlFallback: KeepHtmlFallbackParser) {
    private val gson = Gson()

    fun parse(entry: KeepZipEntry): KeepNote =
        if (entry.name.endsWith(".html")) htmlFallback.parse(entry.text)
        else gson.fromJson(entry.text, KeepNote::class.java) ?: throw IOException("Empty note ${entry.name}")
}
