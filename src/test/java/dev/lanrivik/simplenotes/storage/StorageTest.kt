/*
 * Checks that NotesStorage, TrashManager and FolderStore persist their changes. Most steps build a
 * new instance on the same context, so each assertion reads what was written rather than one
 * object's in-memory state. Notes go through save, reload, move to a folder, trash, restore and
 * empty trash. Folders go through add, rename, colour, local-only marking and delete, and their
 * metas record deletions for later syncing.
 */
package dev.lanrivik.simplenotes.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun notesSurviveANewStorageAndMoveThroughFolderAndTrash() {
        val list = Note(
            title = "Shopping", noteType = NoteType.CHECKLIST,
            checklistItems = listOf(ChecklistItem(text = "Milk", isChecked = true, order = 0)),
        )
        val text = Note(title = "Idea", content = "line one\nline two", syncStatus = SyncStatus.SYNCED)
        // Both notes are saved through one instance and read back through a different one on the
        // next line.
        NotesStorage(context).apply { saveNote(list); saveNote(text) }

        val reloaded = NotesStorage(context)
        // Whole-object equality, so the checklist items and every other field must round-trip
        // unchanged.
        assertEquals(list, reloaded.loadNote(list.id))
        assertEquals(setOf(list.id, text.id), reloaded.loadActiveNotes().map { it.id }.toSet())

        // The note was SYNCED; moving it is expected to set the folder and mark it PENDING so the
        // move gets uploaded.
        reloaded.moveNote(text.id, "Work")
        val moved = NotesStorage(context).loadNote(text.id)!!
        assertEquals("Work", moved.folderName)
        assertEquals(SyncStatus.PENDING, moved.syncStatus)

        val trash = TrashManager(NotesStorage(context))
        // moveToTrash returns the notes it trashed; after that the trashed note is missing from
        // loadActiveNotes and shows up in loadTrashedNotes.
        assertEquals(listOf(moved), trash.moveToTrash(listOf(moved)))
        assertEquals(listOf(list.id), NotesStorage(context).loadActiveNotes().map { it.id })
        assertEquals(listOf(text.id), TrashManager(NotesStorage(context)).loadTrashedNotes().map { it.id })

        // restore is given the note object that loadTrashedNotes returned, and afterwards
        // trashedAt must be null.
        trash.restore(trash.loadTrashedNotes().single())
        assertNull(NotesStorage(context).loadNote(text.id)!!.trashedAt)

        // Trashes the object captured before the restore again, so that emptyTrash has one note to
        // remove.
        trash.moveToTrash(listOf(moved))
        // emptyTrash returns the notes it removed, and they are gone from storage entirely, so
        // loadNote gives null.
        assertEquals(listOf(text.id), trash.emptyTrash().map { it.id })
        assertNull(NotesStorage(context).loadNote(text.id))
    }

    @Test
    fun restoringANoteTheServerDeletedQueuesItForUpload() {
        val storage = NotesStorage(context)
        // A non-null trashedAt makes this note already trashed, so restore can be applied to it
        // directly.
        val gone = Note(title = "Gone", syncStatus = SyncStatus.DELETED_ON_SERVER, trashedAt = 1L)
        storage.saveNote(gone)
        TrashManager(storage).restore(gone)
        // Restoring a note the server deleted is expected to reset it to PENDING so that the next
        // sync uploads it again.
        assertEquals(SyncStatus.PENDING, storage.loadNote(gone.id)!!.syncStatus)
    }

    @Test
    fun foldersAreCreatedRenamedColouredMarkedLocalOnlyAndDeleted() {
        // addFolder marks a folder pending by default; "home" is added with pending = false, so
        // only "Work" appears among the pending names.
        FolderStore(context).apply { addFolder("Work"); addFolder("home", pending = false) }
        // "home" comes before "Work" although 'h' (104) sorts after 'W' (87) by code point, so
        // folders are expected to sort without regard to case.
        assertEquals(listOf("home", "Work"), FolderStore(context).loadFolders().map { it.name })
        assertEquals(listOf("Work"), FolderStore(context).getPendingFolderNames())

        FolderStore(context).rename("Work", "Jobs")
        FolderStore(context).setColor("Jobs", "#AECBFA")
        FolderStore(context).setLocalOnly("home", true)
        val store = FolderStore(context)
        assertEquals(listOf("home", "Jobs"), store.loadFolders().map { it.name })
        assertEquals("#AECBFA", store.loadFolders().single { it.name == "Jobs" }.color)
        assertEquals(setOf("home"), store.getLocalOnlyFolderNames())
        // After the rename, the old name is still kept in the metas, flagged as deleted.
        assertTrue(store.loadMetas().single { it.name == "Work" }.deleted)

        // The default delete leaves a deleted meta for "Jobs"; with deleteServerRemote = false, no
        // meta for "home" remains, and its local-only mark is dropped as well.
        store.deleteFolder("Jobs")
        store.deleteFolder("home", deleteServerRemote = false)
        val after = FolderStore(context)
        assertTrue(after.loadFolders().isEmpty())
        assertTrue(after.getLocalOnlyFolderNames().isEmpty())
        assertTrue(after.loadMetas().single { it.name == "Jobs" }.deleted)
        assertFalse(after.loadMetas().any { it.name == "home" })
    }
}
