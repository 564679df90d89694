/*
 * Tests the import wizard against real note storage. Local files are written into the cache folder
 * and passed as file URIs to importLocalFiles. A second test places files on a fresh WebDAV
 * collection, runs scanServer, and passes a chosen subset of its results to importCandidates. Each
 * result is read back through a NotesStorage built on the same context as the wizard. In the
 * expected summaries, the first count grows for each note written, the second for a duplicate
 * skipped, and the third for the .png.
 */
package dev.lanrivik.simplenotes.noteimport

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.noteimport.NotesImportWizard.ImportSummary
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictStrategy
import dev.lanrivik.simplenotes.storage.NotesStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import java.io.File

@RunWith(WebDavTestRunner::class)
class NotesImportWizardTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = NotesStorage(context)

    /**
     * Writes the text to a cache file of that name, overwriting any earlier one, and returns a
     * file URI to it.
     */
    private fun file(name: String, text: String) = Uri.fromFile(File(context.cacheDir, name).apply { writeText(text) })

    @Test
    fun localFilesBecomeNotesAndAgainFollowTheConflictStrategy() = runBlocking {
        val wizard = NotesImportWizard(context)
        // The front-matter title is expected to become the note title, and the "- [ ]" and "- [x]"
        // lines become checklist items in their original order.
        val md = file("shop.md", "---\ntitle: Shopping\n---\n- [ ] Milk\n- [x] Bread\n")
        val txt = file("idea.txt", "A thought\n- [ ] not a list")
        val bad = file("image.png", "x")
        assertEquals(ImportSummary(2, 0, 1), wizard.importLocalFiles(listOf(md, txt, bad), ConflictStrategy.SKIP))
        val shop = storage.loadActiveNotes().single { it.title == "Shopping" }
        assertEquals(NoteType.CHECKLIST, shop.noteType)
        assertEquals(listOf("Milk" to false, "Bread" to true), shop.checklistItems!!.map { it.text to it.isChecked })
        assertEquals("A thought\n- [ ] not a list", storage.loadActiveNotes().single { it.title == "idea" }.content)

        // Importing the same file again: SKIP writes nothing, REPLACE writes over the earlier note
        // so the count stays at 2, and ALWAYS_CREATE adds a third note.
        assertEquals(ImportSummary(0, 1, 0), wizard.importLocalFiles(listOf(md), ConflictStrategy.SKIP))
        assertEquals(ImportSummary(1, 0, 0), wizard.importLocalFiles(listOf(md), ConflictStrategy.REPLACE))
        assertEquals(2, storage.loadActiveNotes().size)
        assertEquals(ImportSummary(1, 0, 0), wizard.importLocalFiles(listOf(md), ConflictStrategy.ALWAYS_CREATE))
        assertEquals(3, storage.loadActiveNotes().size)
    }

    @Test
    fun serverScanFindsPlacedFilesAndImportsTheChosenOnes() = runBlocking {
        // Points the app's settings at a fresh collection and returns its URL, which ends in a
        // slash, so the file names below append directly.
        val url = TestWebDav.configure(context)
        TestWebDav.client().apply {
            put(url + "a.md", "# Alpha\nfirst".toByteArray(), "text/markdown")
            put(url + "c.txt", "third".toByteArray(), "text/plain")
            put(url + "photo.png", byteArrayOf(1), "image/png")
            createDirectory(url + "Work/")
            put(url + "Work/b.md", "- [x] done".toByteArray(), "text/markdown")
        }
        val wizard = NotesImportWizard(context)
        val found = wizard.scanServer()
        // The .png is expected to be left out; a file in a subdirectory reports that directory as
        // its folder, and top-level files report null.
        assertEquals(setOf("a.md" to null, "c.txt" to null, "b.md" to "Work"), found.map { it.name to it.folderName }.toSet())

        // c.txt is filtered out before import, so only two notes are written.
        assertEquals(ImportSummary(2, 0, 0), wizard.importCandidates(found.filter { it.name != "c.txt" }, ConflictStrategy.SKIP))
        val notes = storage.loadActiveNotes().associateBy { it.title }
        assertEquals(setOf("Alpha", "b"), notes.keys)
        // The "# Alpha" heading becomes the title and is removed from the stored content.
        assertEquals("first", notes.getValue("Alpha").content)
        // Both the folder and the checklist type come from the server file: its directory and its
        // "- [x]" line; the title "b" comes from the file name.
        assertEquals("Work", notes.getValue("b").folderName)
        assertEquals(NoteType.CHECKLIST, notes.getValue("b").noteType)
    }
}
