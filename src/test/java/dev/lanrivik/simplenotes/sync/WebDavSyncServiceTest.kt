/*
 * Runs the sync service against a real WebDAV collection with two simulated devices, a and b. Each
 * is a TestDevice with its own files folder and preferences, and both are configured for the same
 * fresh collection. The helpers save and load notes per device, and sync() fails the test on any
 * unsuccessful result, so the tests only read counts from runs that succeeded. The tests cover
 * propagation between devices, conflicts, server-side deletion, queued moves and deletions, error
 * results, markdown files and restore modes.
 */
package dev.lanrivik.simplenotes.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.backup.RestoreMode
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.testing.TestDevice
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import dev.lanrivik.simplenotes.utils.Constants
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(WebDavTestRunner::class)
class WebDavSyncServiceTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty collection and
     * its own pair of devices.
     */
    private val url = TestWebDav.freshCollection()
    private val a = device("a")
    private val b = device("b")

    /**
     * Writes the server settings into the device's own preferences, which are kept under a name
     * prefixed with the device name.
     */
    private fun device(name: String) = TestDevice(app, name).also { TestWebDav.configure(it, url) }

    private fun Context.save(note: Note) = note.also { NotesStorage(this).saveNote(it) }

    private fun Context.note(id: String) = NotesStorage(this).loadNote(id)!!

    private fun Context.markdownOn() = getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.KEY_MARKDOWN_EXPORT, true).commit()

    /**
     * The result's errorMessage becomes the assertion message, so a failed sync shows the
     * service's own reason.
     */
    private fun Context.sync() = runBlocking { WebDavSyncService(this@sync).syncNotes() }.also { assertTrue(it.errorMessage, it.isSuccess) }

    @Test
    fun notesWithFolderColourAndPinReachSecondDevice() {
        FolderStore(a).addFolder("Work")
        val note = a.save(Note(title = "Plan", content = "text", folderName = "Work", color = "#FF8A80", isPinned = true, syncStatus = SyncStatus.PENDING))
        // A LOCAL_ONLY note must not be uploaded, which is why a's synced count is 1 and not 2.
        a.save(Note(title = "Local", syncStatus = SyncStatus.LOCAL_ONLY))
        assertEquals(1, a.sync().syncedCount)
        // b has not synced yet, so the note that a uploaded counts as an unsynced change for b.
        assertTrue(runBlocking { WebDavSyncService(b).hasUnsyncedChanges() })
        assertEquals(1, b.sync().syncedCount)
        // Every field, including folder, colour and pin, must arrive unchanged; only the status
        // differs, becoming SYNCED.
        assertEquals(note.copy(syncStatus = SyncStatus.SYNCED), b.note(note.id))
        assertEquals(listOf("Work"), FolderStore(b).loadFolders().map { it.name })
        assertFalse(runBlocking { WebDavSyncService(b).hasUnsyncedChanges() })
    }

    @Test
    fun editReachesOtherSideAndEditsOnBothSidesConflictUntilTheNextEdit() {
        val note = a.save(Note(title = "T", content = "v1", syncStatus = SyncStatus.PENDING))
        a.sync(); b.sync()
        // An edit is only picked up for upload when its status is set to PENDING, as every edit in
        // these tests does.
        b.save(b.note(note.id).copy(content = "v2", syncStatus = SyncStatus.PENDING))
        b.sync(); a.sync()
        assertEquals("v2", a.note(note.id).content)
        a.save(a.note(note.id).copy(content = "a", syncStatus = SyncStatus.PENDING))
        b.save(b.note(note.id).copy(content = "b", syncStatus = SyncStatus.PENDING))
        // Both sides changed the note since their last sync; a uploads first, so b is expected to
        // report one conflict and keep the note as CONFLICT.
        a.sync()
        assertEquals(1, b.sync().conflictCount)
        assertEquals(SyncStatus.CONFLICT, b.note(note.id).syncStatus)
        // A new PENDING edit on b after the conflict uploads with no conflict, and a then receives
        // "b2".
        b.save(b.note(note.id).copy(content = "b2", syncStatus = SyncStatus.PENDING))
        assertEquals(0, b.sync().conflictCount)
        a.sync()
        assertEquals("b2", a.note(note.id).content)
    }

    @Test
    fun noteDeletedOnOneSideIsMarkedDeletedOnServerOnTheOther() {
        val note = a.save(Note(title = "Gone", syncStatus = SyncStatus.PENDING))
        a.sync(); b.sync()
        // b removes the note from the server directly; a still holds it, so a's next sync counts
        // one server deletion and marks the note DELETED_ON_SERVER.
        assertTrue(runBlocking { WebDavSyncService(b).deleteNoteFromServer(note.id) })
        val result = a.sync()
        assertEquals(1, result.deletedOnServerCount)
        assertEquals(SyncStatus.DELETED_ON_SERVER, a.note(note.id).syncStatus)
        // The banner for a result with one server deletion must be exactly the plural string
        // formatted with 1.
        assertEquals(app.getString(R.string.sync_deleted_on_server_count, 1), buildSyncResultBanner(app, result))
    }

    @Test
    fun queuedMoveAndDeletionAreCarriedOut() {
        a.markdownOn()
        val moved = a.save(Note(title = "Move me", folderName = "Old", syncStatus = SyncStatus.PENDING))
        val removed = a.save(Note(title = "Remove me", syncStatus = SyncStatus.PENDING))
        a.sync(); b.sync()
        NotesStorage(a).moveNote(moved.id, "Archive")
        // The second note moves into a folder marked local-only, with LOCAL_ONLY status.
        NotesStorage(a).moveNote(removed.id, "Private", SyncStatus.LOCAL_ONLY)
        FolderStore(a).setLocalOnly("Private", true)
        PendingServerDeletions(a).add(listOf(PendingServerDeletions.PendingDeletion(moved.id, "Old", true), PendingServerDeletions.PendingDeletion(removed.id, null, false)))
        // Two deletions are queued but the expected purge count is 1; the listings afterwards show
        // that only the Archive folder and its one markdown file remain.
        assertEquals(1, a.sync().purgedFromServerCount)
        val dav = TestWebDav.client()
        assertEquals(listOf("Archive"), listMembers(dav, notesUrl(url)).map { it.name })
        assertEquals(listOf("Archive/Move me.md"), listMarkdown(dav, url).map { "${it.folder}/${it.resource.name}" })
        val result = b.sync()
        // b is expected to report a folder reconciliation, follow the move to Archive, and mark
        // the purged note DELETED_ON_SERVER.
        assertTrue(result.foldersReconciled)
        assertEquals("Archive", b.note(moved.id).folderName)
        assertEquals(SyncStatus.DELETED_ON_SERVER, b.note(removed.id).syncStatus)
    }

    @Test
    fun wrongPasswordAndStoppedServerEndInErrorResults() {
        // Same collection, wrong password, so the failure must come back as the auth-failed
        // message rather than an exception.
        TestWebDav.configure(a, url, password = "wrong")
        a.save(Note(syncStatus = SyncStatus.PENDING))
        val denied = runBlocking { WebDavSyncService(a).syncNotes() }
        assertEquals(app.getString(R.string.sync_error_auth_failed), denied.errorMessage)
        assertFalse(runBlocking { WebDavSyncService(a).isServerReachable() })
        // Binds a free port and closes it again at once, so connections to that port are expected
        // to fail.
        val port = ServerSocket(0).use { it.localPort }
        TestWebDav.configure(a, URL(URL(url).protocol, URL(url).host, port, "/").toString())
        assertFalse(runBlocking { WebDavSyncService(a).syncNotes() }.isSuccess)
        assertFalse(runBlocking { WebDavSyncService(a).checkReachable() })
    }

    @Test
    fun markdownFilesAreWrittenAndServerEditsComeBack() {
        a.markdownOn()
        val note = a.save(Note(title = "Shop list", content = "milk", updatedAt = System.currentTimeMillis() - 60_000, syncStatus = SyncStatus.PENDING))
        a.sync()
        val dav = TestWebDav.client()
        // The note title becomes the file name under notes-md/, with its space percent-encoded in
        // the URL.
        val md = url + "notes-md/Shop%20list.md"
        // Expected layout: front matter holding the note id, then the title as a heading, a blank
        // line and the content.
        assertEquals("---\nid: ${note.id}\n---\n# Shop list\n\nmilk\n", dav.get(md).use { it.readBytes().decodeToString() })
        // A second sync with nothing changed must upload nothing.
        assertEquals(0, a.sync().syncedCount)
        // Rewrites the server file with new content; the same id in the front matter ties it back
        // to the note.
        dav.put(md, "---\nid: ${note.id}\n---\n# Shop list\n\nmilk, eggs\n".toByteArray(), "text/markdown")
        a.sync()
        assertEquals("milk, eggs", a.note(note.id).content)
        // After taking in the server edit, there must still be just one markdown file, with no
        // renamed or duplicate copy.
        assertEquals(listOf("Shop list.md"), listMarkdown(dav, url).map { it.resource.name })
    }

    @Test
    fun restoreModesMeetLocalNotesAsNamed() {
        val kept = a.save(Note(title = "server 1", syncStatus = SyncStatus.PENDING))
        val added = a.save(Note(title = "server 2", syncStatus = SyncStatus.PENDING))
        a.sync()
        // Expected restored counts: MERGE restores only the note the device lacks, while
        // OVERWRITE_DUPLICATES and REPLACE also restore the one with a matching id.
        val expected = mapOf(RestoreMode.MERGE to 1, RestoreMode.OVERWRITE_DUPLICATES to 2, RestoreMode.REPLACE to 2)
        for ((mode, count) in expected) {
            // A fresh device for each mode, configured on the same collection that a filled.
            val device = device("restore-$mode")
            // Same id as a server note but a different title, so the title shows which side won.
            device.save(kept.copy(title = "local copy"))
            val local = device.save(Note(title = "local only"))
            assertEquals(count, runBlocking { WebDavSyncService(device).restoreFromServer(mode) }.restoredCount)
            assertEquals(if (mode == RestoreMode.MERGE) "local copy" else "server 1", device.note(kept.id).title)
            assertEquals("server 2", device.note(added.id).title)
            // Only REPLACE removes the local-only note; in the other modes, note() fails through
            // its !! if the note is missing.
            if (mode == RestoreMode.REPLACE) assertNull(NotesStorage(device).loadNote(local.id)) else device.note(local.id)
        }
    }
}
