/*
 * Checks BackupManager round trips under Robolectric. A backup of three notes in two folders is
 * written to the cache directory, then the app's files are changed or deleted. For each restore
 * mode, the test compares restoreBackup's result and the stored notes with what is expected.
 * Unreadable backup files must leave the local notes as they were.
 */
package dev.lanrivik.simplenotes.backup

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = NotesStorage(context)
    private val backup = BackupManager(context)
    private val file = File(context.cacheDir, "backup.json")
    private val a = Note(title = "A", folderName = "Work")
    private val b = Note(title = "B", folderName = "Home")
    private val c = Note(title = "C", folderName = "Work")

    private fun writeBackup(): Uri = runBlocking {
        listOf(a, b, c).forEach(storage::saveNote)
        FolderStore(context).apply { addFolder("Work"); addFolder("Home") }
        // The backup call reports how many notes it wrote, three here.
        Uri.fromFile(file).also { assertEquals(3, backup.createBackup(it).getOrThrow()) }
    }

    /**
     * Deletes every file under filesDir but leaves the directories, to stand for a freshly
     * installed app.
     */
    private fun wipe() = context.filesDir.walk().filter { it.isFile }.forEach { it.delete() }

    private fun titles() = storage.loadAllNotes().map { it.title }.sorted()

    @Test
    fun backupRestoresOntoAnEmptiedApp() = runBlocking {
        val uri = writeBackup()
        wipe()
        val result = backup.restoreBackup(uri, RestoreMode.MERGE)
        assertEquals(3, result.restoredCount)
        // Restored notes must equal the originals in every field, not only the title.
        assertEquals(setOf(a, b, c), storage.loadAllNotes().toSet())
        assertEquals(listOf("Home", "Work"), FolderStore(context).loadFolders().map { it.name })
    }

    @Test
    fun mergeKeepsLocalNotesAndAddsTheOthers() = runBlocking {
        val uri = writeBackup()
        storage.deleteNote(a.id)
        storage.saveNote(b.copy(title = "B local"))
        storage.saveNote(Note(title = "D"))
        backup.restoreBackup(uri, RestoreMode.MERGE)
        // MERGE brings back the deleted A and keeps both the local title of B and the new D.
        assertEquals(listOf("A", "B local", "C", "D"), titles())
    }

    @Test
    fun overwriteReplacesSameIdNotes() = runBlocking {
        val uri = writeBackup()
        storage.saveNote(b.copy(title = "B local"))
        storage.saveNote(Note(title = "D"))
        backup.restoreBackup(uri, RestoreMode.OVERWRITE_DUPLICATES)
        // OVERWRITE_DUPLICATES lets the backup's B replace the local note with the same id. D is
        // not in the backup, so it stays.
        assertEquals(listOf("A", "B", "C", "D"), titles())
    }

    @Test
    fun corruptOrEmptyFileGivesTheMessageAndChangesNothing() = runBlocking {
        storage.saveNote(a)
        // A cut-off JSON array must give the corrupt message, and an empty file the empty message.
        for ((text, message) in listOf("{\"notes\": [" to R.string.error_backup_corrupt, "" to R.string.error_backup_empty)) {
            file.writeText(text)
            val result = backup.restoreBackup(Uri.fromFile(file), RestoreMode.REPLACE)
            assertFalse(result.isSuccess)
            assertEquals(context.getString(message), result.errorMessage)
        }
        // Even REPLACE must leave the single local note untouched when the file can't be read.
        assertEquals(listOf(a), storage.loadAllNotes())
    }
}
