/*
 * Uploads one pending note per call as JSON, after checking the server copy's ETag against the one
 * recorded at the last sync. If they differ, the note is marked CONFLICT and the server's ETag is
 * stored, so a later upload of it passes the check unless the server changes again. Otherwise the
 * JSON is put into the note's folder collection, an optional Markdown export follows, and the note
 * is marked SYNCED. The two mutexes passed in serialize storage and ETag writes, and Markdown
 * writes, across concurrent calls; any exception becomes a Failure result.
 */
package dev.lanrivik.simplenotes.sync

import com.google.gson.Gson
import com.thegrizzlylabs.sardineandroid.Sardine
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.parallel.UploadTaskResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Uploads notes as JSON files; one whose server copy changed since the last sync becomes CONFLICT, with that
 * copy's ETag recorded, so that the user's next edit of it is uploaded.
 */
internal class NoteUploader(
    private val storage: NotesStorage,
    private val etags: SyncEtags,
    private val remote: Map<String, RemoteNote>,
) {
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val gson = Gson()

    suspend fun uploadSingle(
        sardine: Sardine,
        serverUrl: String,
        note: Note,
        markdownExportEnabled: Boolean,
        markdownDirExists: Boolean,
        storageMutex: Mutex,
        mdExportMutex: Mutex,
    ): UploadTaskResult = try {
        // A note with no recorded ETag skips the conflict check. Example: recorded "abc" and
        // server "abd" give a Conflict, while recorded "abc" and server "abc" upload normally.
        val known = etags.get(note.id)
        val onServer = remote[note.id]
        if (onServer != null && known != null && onServer.etag != known) {
            storageMutex.withLock {
                // Reloads the note so the latest stored version is saved. A note gone from storage
                // is not saved, but its ETag is still recorded.
                storage.loadNote(note.id)?.let { storage.saveNote(it.copy(syncStatus = SyncStatus.CONFLICT)) }
                etags.put(note.id, onServer.etag)
            }
            UploadTaskResult.Conflict(note.id)
        } else {
            val dir = folderUrl(notesUrl(serverUrl), note.folderName)
            if (note.folderName != null) ensureDir(sardine, dir)
            val url = dir + encodeName("${note.id}.json")
            // The server copy always says SYNCED, whatever the local status is.
            sardine.put(url, gson.toJson(note.copy(syncStatus = SyncStatus.SYNCED)).toByteArray(), "application/json")
            // A depth-0 listing returns the new file's ETag. It is null if the listing returns
            // nothing, and null is then recorded.
            val etag = sardine.list(url, 0).firstOrNull()?.etag
            if (markdownExportEnabled && markdownDirExists) {
                // Stored under the "md:" key, which SyncEtags.remove clears together with the
                // note's own key.
                mdExportMutex.withLock { etags.put("md:${note.id}", exportMarkdown(sardine, serverUrl, note)) }
            }
            storageMutex.withLock {
                // A note edited while it was uploaded stays PENDING.
                val current = storage.loadNote(note.id)
                if (current != null && current.updatedAt == note.updatedAt) storage.saveNote(current.copy(syncStatus = SyncStatus.SYNCED))
                etags.put(note.id, etag)
            }
            UploadTaskResult.Success(note.id, etag)
        }
    } catch (e: Exception) {
        // syncNotes rethrows the first Failure's exception and ends the sync.
        UploadTaskResult.Failure(note.id, e)
    }
}
