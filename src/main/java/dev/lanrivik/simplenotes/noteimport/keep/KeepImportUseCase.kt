/*
 * Runs a Google Keep takeout import. Each ZIP entry is parsed, filtered by the archived and
 * trashed options, mapped to a Note, passed through ConflictResolver and saved, and its labels are
 * added to the label index. Counts build up in an immutable KeepImportSummary replaced by copy
 * after each entry. The label index is loaded once before the loop and saved once after it.
 */
package dev.lanrivik.simplenotes.noteimport.keep

import android.net.Uri
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictResolver
import dev.lanrivik.simplenotes.noteimport.keep.mapper.KeepToNoteMapper
import dev.lanrivik.simplenotes.noteimport.keep.parser.KeepEntryParserImpl
import dev.lanrivik.simplenotes.noteimport.keep.persistence.LabelStore
import dev.lanrivik.simplenotes.noteimport.keep.zip.KeepZipReaderImpl
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.ui.settings.keepimport.KeepImportOptionsHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

data class KeepImportProgress(val current: Int, val total: Int)

data class KeepImportSummary(
    val imported: Int = 0,
    val skipped: Int = 0,
    val replaced: Int = 0,
    val failed: Int = 0,
    val errors: List<String> = emptyList(),
    val labels: Int = 0,
    val pinned: Int = 0,
    val colored: Int = 0,
    val shared: Int = 0,
    val attachmentsDropped: Int = 0,
)

class KeepImportUseCase(
    private val zipReader: KeepZipReaderImpl,
    private val parser: KeepEntryParserImpl,
    private val mapper: KeepToNoteMapper,
    private val conflictResolver: ConflictResolver,
    private val notesStorage: NotesStorage,
    private val labelStore: LabelStore,
) {
    suspend fun import(
        uri: Uri,
        options: KeepImportOptionsHolder,
        onProgress: (KeepImportProgress) -> Unit,
    ): KeepImportSummary = withContext(Dispatchers.IO) {
        val entries = zipReader.readEntries(uri)
        val index = labelStore.load()
        val labels = mutableSetOf<String>()
        var s = KeepImportSummary()
        // ensureActive lets cancellation stop between entries; notes saved so far stay, but the
        // label index is then not written.
        entries.forEachIndexed { i, entry ->
            ensureActive()
            // Progress is reported before each entry, so it counts entries started; a final
            // total/total report follows the loop.
            onProgress(KeepImportProgress(i, entries.size))
            val keep = try {
                parser.parse(entry)
            } catch (e: Exception) {
                // A parse failure is counted with its message and the import moves on.
                s = s.copy(failed = s.failed + 1, errors = s.errors + "${entry.name}: ${e.message}")
                return@forEachIndexed
            }
            // Archived or trashed notes excluded by the options are neither counted nor saved.
            if (keep.isArchived && !options.includeArchived || keep.isTrashed && !options.includeTrashed) return@forEachIndexed
            val note = when (val r = conflictResolver.resolve(mapper.map(keep), options.conflictStrategy)) {
                is ConflictResolver.Resolution.Skip -> { s = s.copy(skipped = s.skipped + 1); return@forEachIndexed }
                is ConflictResolver.Resolution.Create -> r.note.also { s = s.copy(imported = s.imported + 1) }
                is ConflictResolver.Resolution.Replace -> r.note.also { s = s.copy(replaced = s.replaced + 1) }
            }
            notesStorage.saveNote(note)
            // Names go into a set, so the summary's labels figure counts distinct names over the
            // whole import.
            keep.labels.orEmpty().forEach { index.add(it.name, note.id); labels += it.name }
            s = s.copy(
                pinned = s.pinned + (if (keep.isPinned) 1 else 0),
                colored = s.colored + (if (note.color != null) 1 else 0),
                shared = s.shared + (if (keep.sharees.isNullOrEmpty()) 0 else 1),
                attachmentsDropped = s.attachmentsDropped + keep.attachments.orEmpty().size,
            )
        }
        labelStore.save(index)
        onProgress(KeepImportProgress(entries.size, entries.size))
        s.copy(labels = labels.size)
    }
}
