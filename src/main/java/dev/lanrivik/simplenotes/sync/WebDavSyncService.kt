/*
 * Runs a two-way sync of notes and folder metadata with a WebDAV server, and offers one-off server
 * operations: delete, Markdown export, restore and reachability checks. syncNotes works through
 * fixed steps in order: create notes/, merge folders.json, carry out queued deletions, list the
 * remote notes once, import edited Markdown, upload PENDING notes, then download server copies not
 * just uploaded. It ends by storing a signature of the server state, which hasUnsyncedChanges
 * compares later. Per-note ETags in SyncEtags are the shared state: uploads check and record them,
 * downloads skip unchanged copies by them, and Markdown import uses the "md:" entries. Progress
 * goes to SyncStateManager, and errors become result messages through errorText.
 */
package dev.lanrivik.simplenotes.sync

import android.content.Context
import com.github.sardine.impl.SardineException
import com.google.gson.Gson
import com.thegrizzlylabs.sardineandroid.Sardine
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.backup.RestoreMode
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.FolderMeta
import dev.lanrivik.simplenotes.storage.FolderMetaListType
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.storage.sanitized
import dev.lanrivik.simplenotes.sync.parallel.DownloadTask
import dev.lanrivik.simplenotes.sync.parallel.DownloadTaskResult
import dev.lanrivik.simplenotes.sync.parallel.UploadTaskResult
import dev.lanrivik.simplenotes.ui.main.deletePendingFromServer
import dev.lanrivik.simplenotes.ui.main.removeEmptyServerFolder
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.Logger
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Sync with a WebDAV server (layout in ServerLayout.kt); callers start and end it through [SyncStateManager].
 * Local-only folders and LOCAL_ONLY notes never go to the server.
 */
class WebDavSyncService(context: Context) {
    /**
     * The application context is used for every store created below.
     */
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
    private val storage = NotesStorage(this.context)
    private val folderStore = FolderStore(this.context)
    private val pendingDeletions = PendingServerDeletions(this.context)
    private val etags = SyncEtags(this.context)
    private val gson = Gson()

    /**
     * Read on each call, so changed settings apply to the next operation. A null here makes every
     * server method return early.
     */
    private fun baseUrl() = savedBaseUrl(prefs)

    /**
     * A new client on each call, using the credentials saved at that moment.
     */
    private fun sardine() = savedSardine(prefs)

    /** Whether the server answers with these credentials. */
    suspend fun isServerReachable(): Boolean = withContext(Dispatchers.IO) {
        val base = baseUrl() ?: return@withContext false
        try {
            // A depth-0 listing of the base only tests that it answers with these credentials. Any
            // exception, from authentication or the network, counts as unreachable.
            sardine().list(base, 0)
            true
        } catch (e: Exception) {
            Logger.w(TAG, "Server not reachable: ${e.message}")
            false
        }
    }

    /** Quick probe: the server's port accepts a connection. */
    suspend fun checkReachable(): Boolean = withContext(Dispatchers.IO) {
        val url = URL(baseUrl() ?: return@withContext false)
        try {
            // URL.port is -1 when the URL has none, so the scheme's default port is used (443 for
            // https). The socket closes right after connecting, and no HTTP request or credentials
            // are involved.
            Socket().use { it.connect(InetSocketAddress(url.host, if (url.port > 0) url.port else url.defaultPort), TIMEOUT_MS) }
            true
        } catch (e: IOException) {
            false
        }
    }

    /** Local changes to send, or a server that changed since the last sync (true if it cannot be asked). */
    suspend fun hasUnsyncedChanges(): Boolean = withContext(Dispatchers.IO) {
        val localOnly = folderStore.getLocalOnlyFolderNames()
        // Local checks run first and need no network: PENDING notes outside local-only folders,
        // queued deletions, or queued folders.
        if (storage.loadAllNotes(true).any { it.syncStatus == SyncStatus.PENDING && it.folderName !in localOnly } ||
            pendingDeletions.getAll().isNotEmpty() || folderStore.getPendingFolderNames().isNotEmpty()
        ) return@withContext true
        val base = baseUrl() ?: return@withContext false
        try {
            // A missing saved signature (never synced successfully) always differs, so this
            // returns true.
            stateSignature(sardine(), base) != prefs.getString(KEY_SIGNATURE, null)
        } catch (e: Exception) {
            true
        }
    }

    /** The sync the user started; it shows its progress. */
    suspend fun performSync(): SyncResult {
        // A silent background sync that is already running becomes visible, so its result is
        // shown.
        if (SyncStateManager.isSyncing) SyncStateManager.promoteToVisible()
        return syncNotes()
    }

    suspend fun syncNotes(): SyncResult = withContext(Dispatchers.IO) {
        val base = baseUrl() ?: return@withContext SyncResult(false, errorMessage = context.getString(R.string.error_server_not_configured))
        try {
            val sardine = sardine()
            SyncStateManager.updateProgress(SyncPhase.PREPARING)
            // notes/ must exist before folder collections are created below it; ensureDir ignores
            // the 405 for an existing collection.
            ensureDir(sardine, notesUrl(base))
            val foldersChanged = syncFolders(sardine, base)
            SyncStateManager.updateProgress(SyncPhase.DELETING)
            // Deletions run before the listing, so files just removed are not in the remote map
            // and are not downloaded again.
            val purged = runPendingDeletions()
            val remote = listRemoteNotes(sardine, base)
            val markdown = prefs.getBoolean(Constants.KEY_MARKDOWN_EXPORT, false)
            // The import runs before the upload, so notes it set to PENDING are uploaded in this
            // same sync.
            val imported = if (markdown) importMarkdown(sardine, base) else 0
            val uploads = upload(sardine, base, remote, markdown)
            val failed = uploads.filterIsInstance<UploadTaskResult.Failure>().firstOrNull()
            // Any upload failure ends the sync through the catch below, so no download runs and no
            // signature is stored.
            if (failed != null) throw failed.error
            // Ids of both Success and Conflict uploads are excluded, so a conflicting note is not
            // overwritten by its server copy in this sync.
            val download = download(sardine, remote, uploads.map { it.noteId }.toSet())
            // The stored signature is left unchanged, so later checks still compare against the
            // previous successful sync.
            if (download.downloadFailed) return@withContext SyncResult(false, errorMessage = download.downloadError)
            // Taken after this sync's own writes, so they are not later seen as remote changes.
            prefs.edit().putString(KEY_SIGNATURE, stateSignature(sardine, base)).apply()
            // Example: 2 uploaded + 3 downloaded + 1 trashed download + 1 Markdown import give
            // syncedCount 7.
            SyncResult(
                isSuccess = true,
                syncedCount = uploads.count { it is UploadTaskResult.Success } + download.downloadedCount + download.trashedDownloadedCount + imported,
                conflictCount = uploads.count { it is UploadTaskResult.Conflict },
                deletedOnServerCount = download.deletedOnServerCount,
                purgedFromServerCount = purged,
                foldersReconciled = download.folderReconciledCount > 0,
                foldersChanged = foldersChanged,
            )
        } catch (e: Exception) {
            Logger.e(TAG, "Sync failed: ${e.message}")
            SyncResult(false, errorMessage = errorText(e))
        }
    }

    /** Deletes the note's file (looked up when [folderName] is null) and its Markdown file. */
    suspend fun deleteNoteFromServer(noteId: String, folderName: String? = null): Boolean = withContext(Dispatchers.IO) {
        val base = baseUrl() ?: return@withContext false
        try {
            val sardine = sardine()
            // Without a folder, the file's real location comes from a full listing. If the note is
            // not listed, the URL falls back to the notes/ root.
            val found = if (folderName == null) listRemoteNotes(sardine, base)[noteId] else null
            val url = found?.url ?: folderUrl(notesUrl(base), folderName) + encodeName("$noteId.json")
            // A missing file (404) is ignored, so an already-deleted note still counts as success.
            deleteIfPresent(sardine, url)
            if (prefs.getBoolean(Constants.KEY_MARKDOWN_EXPORT, false)) {
                // The Markdown folder follows the given folder, else the listed one; null means
                // the notes-md/ root.
                val mdDir = folderUrl(markdownUrl(base), folderName ?: found?.folder)
                findByNoteId(noteId, sardine, mdDir)?.let { deleteIfPresent(sardine, mdDir + encodeName(it)) }
            }
            // Clears both the note's ETag and its "md:" entry.
            etags.remove(noteId)
            true
        } catch (e: Exception) {
            Logger.w(TAG, "Delete of $noteId failed: ${e.message}")
            false
        }
    }

    /** Removes the folder's collections on the server if they hold no files. */
    suspend fun deleteServerFolderIfEmpty(folderName: String): Boolean = withContext(Dispatchers.IO) {
        val base = baseUrl() ?: return@withContext false
        try {
            val sardine = sardine()
            val dirs = listOf(folderUrl(notesUrl(base), folderName), folderUrl(markdownUrl(base), folderName))
            // Any member in either collection keeps both collections. A collection that does not
            // exist lists as empty.
            if (dirs.any { dir -> listMembers(sardine, dir).isNotEmpty() }) return@withContext false
            dirs.forEach { deleteIfPresent(sardine, it) }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Writes every synced note as a `.md` file with these credentials; returns the count. */
    suspend fun exportAllNotesToMarkdown(
        serverUrl: String,
        username: String,
        password: String,
        onProgress: (Int, Int) -> Unit,
    ): Int = withContext(Dispatchers.IO) {
        // Normalized to one trailing slash, the same form savedBaseUrl gives. The credentials
        // passed in are used rather than the saved ones.
        val base = serverUrl.trim().trimEnd('/') + "/"
        val sardine = savedSardine(prefs, username, password)
        ensureDir(sardine, markdownUrl(base))
        // Notes that are LOCAL_ONLY or sit in local-only folders are left out.
        val notes = syncableNotes(storage.loadActiveNotes())
        notes.forEachIndexed { i, note ->
            onProgress(i, notes.size)
            // The recorded Markdown ETag makes importMarkdown skip these files unless they change
            // on the server.
            etags.put("md:${note.id}", exportMarkdown(sardine, base, note))
        }
        onProgress(notes.size, notes.size)
        notes.size
    }

    /** Rebuilds the local notes from the server's copies in [mode]. */
    suspend fun restoreFromServer(mode: RestoreMode): RestoreResult = withContext(Dispatchers.IO) {
        val base = baseUrl() ?: return@withContext RestoreResult(false, errorMessage = context.getString(R.string.error_server_not_configured))
        try {
            val sardine = sardine()
            val remote = listRemoteNotes(sardine, base).values.toList()
            // Every file is read before any local change, so a failed read aborts the restore with
            // nothing deleted.
            val notes = remote.map { r -> Triple(readNote(sardine, r), r.etag, r) }
            val localIds = storage.loadAllNotes(true).map { it.id }.toSet()
            // REPLACE deletes every local note, trashed ones included.
            if (mode == RestoreMode.REPLACE) localIds.forEach { storage.deleteNote(it) }
            // MERGE skips server notes whose id exists locally; any other mode restores all of
            // them.
            val restored = notes.filter { mode != RestoreMode.MERGE || it.first.id !in localIds }
            restored.forEach { (note, etag, _) ->
                storage.saveNote(note)
                etags.put(note.id, etag)
                // The folder is recorded as not pending, so it is not queued for creation on the
                // server, where it already exists.
                note.folderName?.let { folderStore.addFolder(it, pending = false) }
            }
            RestoreResult(true, restored.size)
        } catch (e: Exception) {
            RestoreResult(false, errorMessage = errorText(e))
        }
    }

    /**
     * The folder comes from the file's location, not from the JSON, and the status is forced to
     * SYNCED. A file that disappears after listing raises an IOException.
     */
    private fun readNote(sardine: Sardine, r: RemoteNote): Note =
        gson.fromJson(readOrNull(sardine, r.url) ?: throw IOException("${r.url} vanished"), Note::class.java)
            .copy(folderName = r.folder, syncStatus = SyncStatus.SYNCED)

    private fun syncableNotes(notes: List<Note>): List<Note> {
        val localOnly = folderStore.getLocalOnlyFolderNames()
        return notes.filter { it.syncStatus != SyncStatus.LOCAL_ONLY && it.folderName !in localOnly }
    }

    private fun deleteIfPresent(sardine: Sardine, url: String) {
        try {
            sardine.delete(url)
        } catch (e: SardineException) {
            if (e.statusCode != 404) throw e
        }
    }

    /** Merges folder metadata with `folders.json` (newer entry wins) and makes the queued folders. */
    private fun syncFolders(sardine: Sardine, base: String): Boolean {
        val localOnly = folderStore.getLocalOnlyFolderNames()
        val url = base + "folders.json"
        // A missing folders.json, or JSON that parses to null, gives an empty list.
        val remote = readOrNull(sardine, url)?.let { gson.fromJson<List<FolderMeta>>(it, FolderMetaListType().type)?.sanitized() }.orEmpty()
        val local = folderStore.loadMetas()
        // Remote entries for local-only names are ignored. For each name the entry with the
        // greatest updatedAt wins, and on a tie the local one wins because it comes first.
        // Example: local "Work" at 100 and remote "Work" at 200 keep the remote entry.
        val merged = (local + remote.filter { it.name !in localOnly }).groupBy { it.name }.map { (_, metas) -> metas.maxBy { it.updatedAt } }
        // Compared as sets, so a different order alone is not a change.
        val changed = merged.toSet() != local.toSet()
        if (changed) folderStore.saveMetas(merged)
        val shared = merged.filter { it.name !in localOnly }
        // Written only when the shared list differs from the server's; local-only names are never
        // written.
        if (shared.toSet() != remote.toSet()) sardine.put(url, gson.toJson(shared).toByteArray(), "application/json")
        val pending = folderStore.getPendingFolderNames().filter { it !in localOnly }
        // If a directory creation throws, clearPending is not reached and all of these folders
        // stay queued.
        pending.forEach { ensureDir(sardine, folderUrl(notesUrl(base), it)) }
        folderStore.clearPending(pending)
        return changed
    }

    /** Carries out the queued deletions and moves, and drops the folders they leave empty; returns how many notes were removed. */
    private suspend fun runPendingDeletions(): Int {
        // Only entries for which deletePendingFromServer returns true count as done; the rest stay
        // queued for the next sync.
        val done = pendingDeletions.getAll().filter { deletePendingFromServer(this, it) }
        // Each distinct original folder of a done entry is offered to removeEmptyServerFolder;
        // root entries (null) are skipped.
        done.mapNotNull { it.originalFolderPath }.distinct().forEach { removeEmptyServerFolder(this, it) }
        pendingDeletions.remove(done.map { it.filename })
        // Moves are not counted as purged notes.
        return done.count { !it.isMove }
    }

    /** Notes whose `.md` file changed on the server after them take its title and text. */
    private suspend fun importMarkdown(sardine: Sardine, base: String): Int {
        val items = listMarkdown(sardine, base)
        var imported = 0
        items.forEachIndexed { i, item ->
            SyncStateManager.updateProgress(SyncPhase.IMPORTING_MARKDOWN, i + 1, items.size, item.resource.name)
            // Files with no modification time, no content, no id in the front matter, or no
            // matching local note are skipped.
            val modified = item.resource.modified?.time ?: return@forEachIndexed
            val etag = normEtag(item.resource.etag)
            val text = readOrNull(sardine, item.fileUrl) ?: return@forEachIndexed
            val id = MD_ID.find(text)?.groupValues?.get(1) ?: return@forEachIndexed
            val note = storage.loadNote(id) ?: return@forEachIndexed
            // Example: a file modified at 2000 with a note updatedAt of 1500 is imported, unless
            // its ETag equals the one recorded at the last export or import.
            if (modified <= note.updatedAt || etag == etags.get("md:$id")) return@forEachIndexed
            // Set to PENDING so the upload step of this same sync sends the change as JSON.
            storage.saveNote(noteFromMarkdown(note, text, modified).copy(syncStatus = SyncStatus.PENDING))
            etags.put("md:$id", etag)
            imported++
        }
        return imported
    }

    private suspend fun upload(sardine: Sardine, base: String, remote: Map<String, RemoteNote>, markdown: Boolean): List<UploadTaskResult> {
        // The list includes the trash, so trashed notes that are PENDING are uploaded too.
        val notes = syncableNotes(storage.loadAllNotes(true)).filter { it.syncStatus == SyncStatus.PENDING }
        if (notes.isEmpty()) return emptyList()
        // If creating notes-md/ fails, the Markdown export is switched off for this run while JSON
        // uploads go ahead.
        val mdDir = markdown && runCatching { ensureDir(sardine, markdownUrl(base)) }.isSuccess
        val phase = if (markdown) SyncPhase.UPLOADING_EXPORTING_MARKDOWN else SyncPhase.UPLOADING
        SyncStateManager.updateProgress(phase, 0, notes.size)
        // Each run gets a semaphore of PARALLEL permits, fresh storage and Markdown mutexes, and a
        // counter. The callback forwards progress to the banner.
        return NoteUploader(storage, etags, remote).uploadAllResults(
            notes, Semaphore(PARALLEL), sardine, base, markdown, mdDir, Mutex(), Mutex(), AtomicInteger(), { current, total, title ->
                SyncStateManager.updateProgress(phase, current, total, title)
            }, notes.size,
        )
    }

    /** Fetches server copies that changed since the last sync, unless the local note has changes. */
    private suspend fun download(sardine: Sardine, remote: Map<String, RemoteNote>, uploaded: Set<String>): DownloadResult {
        val localOnly = folderStore.getLocalOnlyFolderNames()
        val tasks = remote.values.filter { it.id !in uploaded }.mapNotNull { r ->
            val local = storage.loadNote(r.id)
            // A local note is kept when it has a status other than SYNCED or DELETED_ON_SERVER, or
            // lies in a local-only folder. A DELETED_ON_SERVER note that reappears on the server
            // is downloaded again.
            val keep = local != null && (local.syncStatus != SyncStatus.SYNCED && local.syncStatus != SyncStatus.DELETED_ON_SERVER || local.folderName in localOnly)
            // A local note whose server ETag matches the recorded one is skipped; a note with no
            // local copy is always fetched.
            if (keep || local != null && r.etag == etags.get(r.id)) null
            else DownloadTask(r.id, r.url, r.resource, r.etag, r.resource.modified?.time ?: 0L)
        }
        SyncStateManager.updateProgress(SyncPhase.DOWNLOADING, 0, tasks.size)
        val done = AtomicInteger()
        val semaphore = Semaphore(PARALLEL)
        // Read errors are caught inside each task, so one bad file does not cancel the other
        // reads.
        val results = coroutineScope {
            tasks.map { task ->
                async(Dispatchers.IO) {
                    // At most PARALLEL reads run at once.
                    semaphore.withPermit {
                        val result = try {
                            DownloadTaskResult.Success(task.noteId, readOrNull(sardine, task.url) ?: throw IOException("${task.url} vanished"), task.serverETag)
                        } catch (e: Exception) {
                            DownloadTaskResult.Failure(task.noteId, e)
                        }
                        // The counter is atomic because tasks finish on several IO threads.
                        SyncStateManager.updateProgress(SyncPhase.DOWNLOADING, done.incrementAndGet(), tasks.size, task.resource.name)
                        result
                    }
                }
            }.awaitAll()
        }
        var downloaded = 0
        var trashed = 0
        var reconciled = 0
        var error: String? = null
        // Results are applied one by one after all reads finish.
        for (result in results) when (result) {
            is DownloadTaskResult.Success -> {
                // The folder from the file's location overrides the JSON. getValue cannot fail,
                // because every task was built from remote.
                val note = gson.fromJson(result.content, Note::class.java)
                    .copy(folderName = remote.getValue(result.noteId).folder, syncStatus = SyncStatus.SYNCED)
                val old = storage.loadNote(note.id)
                // Counted when a server copy sits in a different folder than the local note.
                if (old != null && old.folderName != note.folderName) reconciled++
                storage.saveNote(note)
                etags.put(note.id, result.etag)
                note.folderName?.let { folderStore.addFolder(it, pending = false) }
                if (note.trashedAt != null) trashed++ else downloaded++
            }
            is DownloadTaskResult.Failure -> error = errorText(result.error)
            is DownloadTaskResult.Skipped -> Unit
        }
        // SYNCED notes neither on the server nor just uploaded become DELETED_ON_SERVER. Trashed
        // ones are marked too but are not counted below.
        val gone = storage.loadAllNotes(true).filter { it.syncStatus == SyncStatus.SYNCED && it.id !in remote && it.id !in uploaded }
        gone.forEach {
            storage.saveNote(it.copy(syncStatus = SyncStatus.DELETED_ON_SERVER))
            etags.remove(it.id)
        }
        return DownloadResult(
            downloadedCount = downloaded,
            conflictCount = 0,
            deletedOnServerCount = gone.count { it.trashedAt == null },
            folderReconciledCount = reconciled,
            trashedDownloadedCount = trashed,
            downloadFailed = error != null,
            downloadError = error,
        )
    }

    /** What the server holds (note and Markdown files with their ETags) and the local folder metadata. */
    private fun stateSignature(sardine: Sardine, base: String): String {
        // Lines are sorted, so listing order does not change the signature.
        val notes = listRemoteNotes(sardine, base).values.map { "${it.url} ${it.etag}" }
        // Markdown files count only while export is on, so turning the setting on or off changes
        // the signature.
        val markdown = if (prefs.getBoolean(Constants.KEY_MARKDOWN_EXPORT, false)) listMarkdown(sardine, base).map { "${it.fileUrl} ${normEtag(it.resource.etag)}" } else emptyList()
        val folders = readOrNull(sardine, base + "folders.json")
        // A missing folders.json adds the text "null". Local folder metadata is included, so local
        // folder changes also show. The result is the joined text's hashCode as a decimal string.
        return (notes.sorted() + markdown.sorted() + "$folders" + gson.toJson(folderStore.loadMetas())).joinToString("\n").hashCode().toString()
    }

    /**
     * 401 and 403 map to the authentication message, other HTTP errors to one with the status
     * code, and anything else to its message or class name.
     */
    private fun errorText(e: Throwable): String = when {
        e is SardineException && (e.statusCode == 401 || e.statusCode == 403) -> context.getString(R.string.sync_error_auth_failed)
        e is SardineException -> context.getString(R.string.sync_error_http, e.statusCode)
        else -> context.getString(R.string.sync_error_unknown, e.message ?: e.javaClass.simpleName)
    }

    private companion object {
        const val TAG = "WebDavSyncService"
        const val KEY_SIGNATURE = "sync_state_signature"
        /**
         * Connect timeout for checkReachable.
         */
        const val TIMEOUT_MS = 3000
        /**
         * Used for both the upload and download semaphores.
         */
        const val PARALLEL = 4
    }
}
