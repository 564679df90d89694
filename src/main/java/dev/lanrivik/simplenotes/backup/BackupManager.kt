/*
 * Saves and restores a device's notes, folders and settings as one pretty-printed JSON file.
 * createBackup gathers all notes (trashed ones too), folder metadata, local-only folder names,
 * pending server deletions and settings into a BackupData and writes it through the content
 * resolver. restoreBackup validates such a file, saves notes by RestoreMode, then restores
 * folders, pending deletions and settings in that order. Both run on the IO dispatcher.
 */
package dev.lanrivik.simplenotes.backup

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dev.lanrivik.simplenotes.BuildConfig
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.PendingServerDeletions
import dev.lanrivik.simplenotes.sync.RestoreResult
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Backup files ([BackupData] JSON) of all notes, folders and settings; restored in a [RestoreMode]. */
class BackupManager(context: Context) {
    private val context = context.applicationContext
    private val storage = NotesStorage(context)
    private val folderStore = FolderStore(context)
    private val pendingDeletions = PendingServerDeletions(context)
    private val prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /** Writes the backup to [uri] and returns the number of notes written. */
    suspend fun createBackup(uri: Uri, includeServerSettings: Boolean = false): Result<Int> =
        withContext(Dispatchers.IO) {
            runCatching {
                val notes = storage.loadAllNotes(includeTrash = true)
                // Each pending deletion is flattened to one path string: folder/filename when an
                // original folder is known, otherwise the bare filename; restoreFolders splits it
                // again at the last slash.
                val data = BackupData(
                    backupVersion = BACKUP_VERSION,
                    createdAt = System.currentTimeMillis(),
                    notesCount = notes.size,
                    appVersion = BuildConfig.VERSION_NAME,
                    notes = notes,
                    appSettings = AppSettings.from(prefs, includeServerSettings),
                    folders = folderStore.loadMetas(),
                    localOnlyFolders = folderStore.getLocalOnlyFolderNames().toList(),
                    localOnlyServerRemoval = pendingDeletions.getAll().map { d ->
                        d.originalFolderPath?.let { "$it/${d.filename}" } ?: d.filename
                    },
                )
                // Mode "wt" truncates an existing file so a shorter backup leaves no old bytes
                // behind; a null stream becomes an exception that runCatching returns as a failed
                // Result.
                val out = context.contentResolver.openOutputStream(uri, "wt") ?: error("Cannot open $uri")
                out.bufferedWriter().use { it.write(gson.toJson(data)) }
                notes.size
            }.onFailure { Logger.e(TAG, "Backup failed", it) }
        }

    /** Restores the backup at [uri] in [mode]; a file that cannot be restored changes nothing and gives its message. */
    suspend fun restoreBackup(uri: Uri, mode: RestoreMode): RestoreResult =
        withContext(Dispatchers.IO) {
            // Every validation failure in read arrives here as a localized message, returned
            // before any note, folder or setting is touched.
            val data = try {
                read(uri)
            } catch (e: BackupException) {
                return@withContext RestoreResult(false, errorMessage = context.getString(e.messageRes))
            }
            // Ids are taken before any change. Example with local ids {a,b} and backup {b,c}:
            // MERGE saves only c (count 1), trashed local notes also blocking; REPLACE deletes a
            // and b, then saves b and c (count 2); OVERWRITE_DUPLICATES saves b and c over same-id
            // files (count 2).
            val localIds = storage.loadAllNotes(includeTrash = true).map { it.id }.toSet()
            val toSave = when (mode) {
                RestoreMode.MERGE -> data.notes.filter { it.id !in localIds }
                RestoreMode.REPLACE -> data.notes.also { localIds.forEach(storage::deleteNote) }
                RestoreMode.OVERWRITE_DUPLICATES -> data.notes
            }
            toSave.forEach(storage::saveNote)
            restoreFolders(data, mode == RestoreMode.REPLACE)
            data.appSettings?.applyTo(prefs)
            RestoreResult(true, restoredCount = toSave.size)
        }

    /**
     * Folder metadata is merged by name with local entries winning, except with replace, where the
     * local list is dropped and every local-only flag cleared before the backup's flags are set.
     */
    private fun restoreFolders(data: BackupData, replace: Boolean) {
        val backupMetas = data.folders.orEmpty()
        val local = if (replace) emptyList() else folderStore.loadMetas()
        val localNames = local.map { it.name }.toSet()
        folderStore.saveMetas(local + backupMetas.filter { it.name !in localNames })
        if (replace) folderStore.getLocalOnlyFolderNames().forEach { folderStore.setLocalOnly(it, false) }
        data.localOnlyFolders.orEmpty().forEach { folderStore.setLocalOnly(it, true) }
        pendingDeletions.add(data.localOnlyServerRemoval.orEmpty().map { path ->
            val slash = path.lastIndexOf('/')
            // A path without a slash gives a null folder; "work/a.md" gives filename a.md and
            // folder work.
            PendingServerDeletions.PendingDeletion(
                path.substring(slash + 1), if (slash < 0) null else path.substring(0, slash), false
            )
        })
    }

    private fun read(uri: Uri): BackupData {
        val text = try {
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            Logger.w(TAG, "Cannot read backup: ${e.message}")
            null
        } ?: throw BackupException(R.string.error_backup_corrupt)
        if (text.isBlank()) throw BackupException(R.string.error_backup_empty)
        val data = try {
            gson.fromJson(text, BackupData::class.java)
        } catch (e: Exception) {
            null
        } ?: throw BackupException(R.string.error_backup_corrupt)
        // Only a newer format is refused; older or equal versions are read as they are.
        if (data.backupVersion > BACKUP_VERSION) throw BackupException(R.string.error_backup_version_unsupported)
        @Suppress("SENSELESS_COMPARISON")
        if (data.notes == null || data.notes.any { it.id == null }) throw BackupException(R.string.error_backup_invalid_notes)
        return data
    }

    private class BackupException(val messageRes: Int) : Exception()

    companion object {
        private const val TAG = "BackupManager"
        const val BACKUP_VERSION = 1
    }
}
