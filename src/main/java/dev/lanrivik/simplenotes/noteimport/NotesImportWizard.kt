/*
 * Turns note files into saved notes. Local files are read through the content resolver and named
 * by their display name. Server files are listed by scanServer and read with the saved WebDAV
 * client. Both paths hand importAll name, text and folder triples. importAll parses each one, lets
 * ConflictResolver choose create, replace or skip, saves the result and counts the outcomes. Every
 * note it saves is marked PENDING.
 */
package dev.lanrivik.simplenotes.noteimport

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.Gson
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictResolver
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.encodeName
import dev.lanrivik.simplenotes.sync.listMembers
import dev.lanrivik.simplenotes.sync.readOrNull
import dev.lanrivik.simplenotes.sync.savedBaseUrl
import dev.lanrivik.simplenotes.sync.savedSardine
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Imports note files (`.md`, `.json`, `.txt`) from local [Uri]s or from the WebDAV server into notes.
 * Markdown front matter (`id`, `title`, `type`) and `- [ ]` / `- [x]` lines make a checklist where present.
 */
class NotesImportWizard(context: Context) {
    private val context = context.applicationContext
    private val storage = NotesStorage(context)
    private val resolver = ConflictResolver(storage)
    private val prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    data class ImportCandidate(val name: String, val url: String, val folderName: String?, val size: Long)

    data class ImportSummary(val imported: Int, val skipped: Int, val failed: Int)

    suspend fun importLocalFiles(uris: List<Uri>, strategy: ConflictStrategy): ImportSummary =
        withContext(Dispatchers.IO) {
            importAll(uris.map { uri ->
                val text = runCatching {
                    context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
                }.getOrNull()
                Triple(displayName(uri), text, null)
            }, strategy)
        }

    /** Note files on the server, two levels deep, with the subfolder as folder; empty when the scan fails. */
    suspend fun scanServer(): List<ImportCandidate> = withContext(Dispatchers.IO) {
        val base = savedBaseUrl(prefs) ?: return@withContext emptyList()
        val found = mutableListOf<ImportCandidate>()
        fun scan(url: String, folder: String?, depth: Int) {
            for (r in listMembers(savedSardine(prefs), url)) {
                val fileUrl = url + encodeName(r.name)
                if (r.isDirectory) {
                    // Depth 0 is the base folder: files under its notes and notes-md subfolders
                    // get no folder, other top-level subfolders name their files' folder, and
                    // subfolders one level deeper name theirs. Example: base/notes/a.md has no
                    // folder, base/work/b.md gets work, base/work/x/c.md gets x; nothing deeper is
                    // scanned.
                    if (depth < 2) scan("$fileUrl/", if (depth == 0 && r.name in LAYOUT_DIRS) null else r.name, depth + 1)
                } else if (r.name.substringAfterLast('.').lowercase() in EXTENSIONS && !(depth == 0 && r.name == "folders.json")) {
                    found += ImportCandidate(r.name, fileUrl, folder, r.contentLength)
                }
            }
        }
        // A failure stops the scan but keeps the files already found.
        try {
            scan(base, null, 0)
        } catch (e: Exception) {
            Logger.w(TAG, "Server scan failed: ${e.message}")
        }
        found
    }

    suspend fun importCandidates(candidates: List<ImportCandidate>, strategy: ConflictStrategy): ImportSummary =
        withContext(Dispatchers.IO) {
            // One client serves every download; a download that throws gives null text and is
            // counted as failed.
            val sardine = savedSardine(prefs)
            importAll(candidates.map { c ->
                Triple(c.name, runCatching { readOrNull(sardine, c.url) }.getOrNull(), c.folderName)
            }, strategy)
        }

    private fun importAll(files: List<Triple<String, String?, String?>>, strategy: ConflictStrategy): ImportSummary {
        var imported = 0
        var skipped = 0
        var failed = 0
        for ((name, text, folder) in files) {
            val note = text?.let { runCatching { parse(name, it, folder) }.getOrNull() }
            if (note == null) {
                Logger.w(TAG, "Cannot import $name")
                failed++
                continue
            }
            when (val r = resolver.resolve(note, strategy)) {
                is ConflictResolver.Resolution.Skip -> skipped++
                is ConflictResolver.Resolution.Create -> { storage.saveNote(r.note); imported++ }
                is ConflictResolver.Resolution.Replace -> { storage.saveNote(r.note); imported++ }
            }
        }
        return ImportSummary(imported, skipped, failed)
    }

    /** A note from a file's [text]; null for a file type that is not imported. */
    internal fun parse(fileName: String, text: String, folder: String?): Note? {
        val ext = fileName.substringAfterLast('.', "").lowercase()
        val now = System.currentTimeMillis()
        // A JSON file keeps its own id and timestamps; only the folder (when given), sync status
        // and trash state are overridden, so a trashed note comes back active.
        if (ext == "json") {
            val note = Gson().fromJson(text, Note::class.java) ?: return null
            return note.copy(folderName = folder ?: note.folderName, syncStatus = SyncStatus.PENDING, trashedAt = null)
        }
        if (ext != "md" && ext != "txt") return null
        var body = text.replace("\r\n", "\n")
        val meta = mutableMapOf<String, String>()
        // Front matter runs from a leading --- line to the next line starting with ---; keys are
        // lower-cased and values trimmed of spaces and quotes. Without a closing marker the text
        // stays as it is.
        if (body.startsWith("---\n")) {
            val end = body.indexOf("\n---", 4)
            if (end > 0) {
                body.substring(4, end).lines().forEach { line ->
                    val i = line.indexOf(':')
                    if (i > 0) meta[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim().trim('"')
                }
                // end is the newline before the closing dashes, so end + 4 is just past them.
                // Example: "---\ntitle: A\n---\nBody" gives title A and body "Body".
                body = body.substring(end + 4).removePrefix("\n")
            }
        }
        var title = meta["title"]
        // A first-line Markdown heading is the title only when front matter gave none, and it is
        // removed from the body; failing both, the file name without extension is used.
        if (title == null && ext == "md" && body.startsWith("# ")) {
            title = body.substringBefore('\n').removePrefix("# ").trim()
            body = body.substringAfter('\n', "")
        }
        body = body.trim('\n')
        val lines = body.lines().filter { it.isNotBlank() }
        // A checklist comes from type checklist in front matter, or from every non-blank line
        // being a - or * check line. Non-matching lines are then dropped, and the text content
        // stays empty. [x] or [X] means checked.
        val isChecklist = meta["type"].equals("checklist", true) ||
            (lines.isNotEmpty() && lines.all { CHECK_LINE.matches(it) })
        val items = if (isChecklist) lines.mapNotNull { CHECK_LINE.matchEntire(it) }.mapIndexed { i, m ->
            ChecklistItem(text = m.groupValues[2], isChecked = m.groupValues[1] != " ", order = i, originalOrder = i, createdAt = now)
        } else null
        return Note(
            id = meta["id"]?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            title = title ?: fileName.substringBeforeLast('.'),
            content = if (isChecklist) "" else body,
            noteType = if (isChecklist) NoteType.CHECKLIST else NoteType.TEXT,
            checklistItems = items,
            folderName = folder,
            createdAt = now,
            updatedAt = now,
            syncStatus = SyncStatus.PENDING,
        )
    }

    private fun displayName(uri: Uri): String = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment.orEmpty()

    private companion object {
        const val TAG = "NotesImportWizard"
        val EXTENSIONS = setOf("md", "json", "txt")
        val LAYOUT_DIRS = setOf("notes", "notes-md")
        val CHECK_LINE = Regex("""^\s*[-*] \[([ xX])] (.*)$""")
    }
}
