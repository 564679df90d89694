package dev.lanrivik.simplenotes.noteimport.keep.zip

import android.content.Context
import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.zip.ZipInputStream

data class KeepZipEntry(val name: String, val text: String)

/** What a takeout holds, counted before the import. */
data class KeepPreScanResult(
    val active: Int,
    val archived: Int,
    val trashed: Int,
    val withLabels: Int,
    val withAttachments: Int,
    val shared: Int,
    val largeFileWarning: Boolean,
)

/** Reads a Keep takeout ZIP: the `.json` notes under `Keep/`, and `.html` ones without a `.json` twin. */
class KeepZipReaderImpl(context: Context) {
    private val resolver = context.applicationContext.contentResolver

    /** The note files; an [IOException] when the ZIP holds no Keep notes. */
    fun readEntries(uri: Uri): List<KeepZipEntry> = read(uri).first

    fun preScan(uri: Uri): KeepPreScanResult {
        val (entries, bytes) = read(uri)
        val json = entries.filter { it.name.endsWith(".json") }.map { JsonParser.parseString(it.text).asJsonObject }
        fun JsonObject.flag(name: String) = get(name)?.asBoolean == true
        fun JsonObject.count(name: String) = get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0
        val archived = json.count { it.flag("isArchived") && !it.flag("isTrashed") }
        val trashed = json.count { it.flag("isTrashed") }
        return KeepPreScanResult(
            active = entries.size - archived - trashed,
            archived = archived,
            trashed = trashed,
            withLabels = json.count { it.count("labels") > 0 },
            withAttachments = json.count { it.count("attachments") > 0 },
            shared = json.count { it.count("sharees") > 0 },
            largeFileWarning = bytes > LARGE_ZIP_BYTES,
        )
    }

    /** The note files and the total unpacked size of the ZIP. */
    private fun read(uri: Uri): Pair<List<KeepZipEntry>, Long> {
        val files = linkedMapOf<String, String>()
        var bytes = 0L
        val input = resolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        ZipInputStream(input.buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val name = entry.name
                val isNote = !entry.isDirectory && "Keep/" in "/$name" && (name.endsWith(".json") || name.endsWith(".html"))
                if (isNote) {
                    val data = zip.readBytes()
                    bytes += data.size
                    files[name] = String(data, Charsets.UTF_8)
                } else {
                    bytes += zip.skip(Long.MAX_VALUE)
                }
            }
        }
        val entries = files.filter { (name, _) ->
            name.endsWith(".json") || name.removeSuffix(".html") + ".json" !in files
        }.map { KeepZipEntry(it.key, it.value) }
        if (entries.isEmpty()) throw IOException("No Google Keep notes in this ZIP")
        return entries to bytes
    }

    companion object {
        /** Above this unpacked size the import asks for a confirmation first. */
        const val LARGE_ZIP_BYTES = 50L * 1024 * 1024
    }
}
