/*
 * Drives the Keep import view model through its states with takeout ZIPs written to the cache
 * directory. A picked ZIP is pre-scanned into Configuring, options are set, startImport runs the
 * import, and the Done state carries the summary; the tests then check the stored notes and
 * labels. The await helper idles the main looper between polls so tasks posted to it run.
 */
package dev.lanrivik.simplenotes.ui.settings.keepimport

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.noteimport.keep.KeepImportSummary
import dev.lanrivik.simplenotes.noteimport.keep.persistence.LabelStore
import dev.lanrivik.simplenotes.noteimport.keep.zip.KeepPreScanResult
import dev.lanrivik.simplenotes.storage.NotesStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class KeepImportViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val storage = NotesStorage(app)

    /**
     * Each call overwrites the same takeout.zip in the cache directory.
     */
    private fun zip(vararg entries: Pair<String, String>): Uri {
        val file = File(app.cacheDir, "takeout.zip")
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) }
        }
        return Uri.fromFile(file)
    }

    /**
     * Covers a pinned, coloured, labelled text note with an attachment, an HTML twin of it, a
     * checklist with a sharee, an archived note, a trashed note and an HTML-only page.
     */
    private fun takeout() = zip(
        "Takeout/Keep/Text.json" to """{"title":"Text","textContent":"Hello","color":"RED","isPinned":true,
            "labels":[{"name":"Work"}],"createdTimestampUsec":1700000000000000,"userEditedTimestampUsec":1700000001000000,
            "attachments":[{"filePath":"a.png","mimetype":"image/png"}]}""",
        "Takeout/Keep/Text.html" to """<div class="title">Text twin</div>""",
        "Takeout/Keep/a.png" to "png",
        "Takeout/Keep/List.json" to """{"title":"List","listContent":[{"text":"Milk","isChecked":true},{"text":"Eggs"}],
            "labels":[{"name":"Work"},{"name":"Home"}],"sharees":[{"email":"x@example.org"}]}""",
        "Takeout/Keep/Old.json" to """{"title":"Old","textContent":"archived","isArchived":true}""",
        "Takeout/Keep/Gone.json" to """{"title":"Gone","textContent":"trashed","isTrashed":true}""",
        "Takeout/Keep/Page.html" to """<div class="title">Page</div><div class="content">one<br>two &amp; three</div>""",
    )

    private fun newViewModel() = KeepImportViewModelFactory(app).create(KeepImportViewModel::class.java)

    private inline fun <reified T : KeepImportUiState> KeepImportViewModel.await(): T {
        // Up to 300 polls 20 ms apart, about six seconds; a Configuring state counts only after
        // its scan finishes.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            val s = state.value
            if (s is T && (s !is KeepImportUiState.Configuring || !s.scanning)) return s
            Thread.sleep(20)
        }
        fail("state is ${state.value}")
        // The compiler treats fail as returning, so this throw ends the function without a value.
        throw AssertionError()
    }

    private fun importTakeout(uri: Uri, options: KeepImportOptionsHolder): Pair<KeepPreScanResult, KeepImportSummary> {
        val vm = newViewModel()
        vm.onZipPicked(uri)
        val scan = vm.await<KeepImportUiState.Configuring>().preScan!!
        vm.updateOptions(options)
        vm.startImport()
        return scan to vm.await<KeepImportUiState.Done>().summary
    }

    @Test
    fun takeoutPreScansAndImportsWithTheOptions() {
        val (scan, summary) = importTakeout(takeout(), KeepImportOptionsHolder(includeArchived = true))
        assertEquals(KeepPreScanResult(3, 1, 1, 2, 1, 1, false), scan)
        // Imported 4 means Text, List, Page and, with includeArchived, Old; Gone is trashed and
        // the HTML twin is not a separate note. a.png is the one dropped attachment.
        assertEquals(KeepImportSummary(imported = 4, labels = 2, pinned = 1, colored = 1, shared = 1, attachmentsDropped = 1), summary)
        val notes = storage.loadAllNotes(includeTrash = true).associateBy { it.title }
        assertEquals(setOf("Text", "List", "Old", "Page"), notes.keys)
        val text = notes.getValue("Text")
        assertEquals("Hello", text.content)
        assertEquals("#F28B82", text.color)
        assertEquals(true, text.isPinned)
        // Microseconds divided by 1,000: 1700000000000000 becomes 1700000000000 ms.
        assertEquals(1700000000000L to 1700000001000L, text.createdAt to text.updatedAt)
        val list = notes.getValue("List")
        assertEquals(NoteType.CHECKLIST, list.noteType)
        assertEquals(listOf("Milk" to true, "Eggs" to false), list.checklistItems!!.map { it.text to it.isChecked })
        // The br tag becomes a newline and &amp; is unescaped.
        assertEquals("one\ntwo & three", notes.getValue("Page").content)
        val labels = LabelStore(app).load().labels
        // Labels map to the ids of the notes that carry them.
        assertEquals(mapOf("Work" to setOf(text.id, list.id), "Home" to setOf(list.id)), labels)
    }

    @Test
    fun secondImportUnderSkipImportsNothing() {
        val uri = takeout()
        importTakeout(uri, KeepImportOptionsHolder())
        val count = storage.loadAllNotes(includeTrash = true).size
        val (_, summary) = importTakeout(uri, KeepImportOptionsHolder())
        // Under the default options the same ZIP adds nothing: three notes are reported skipped
        // and the stored count stays the same.
        assertEquals(0, summary.imported)
        assertEquals(3, summary.skipped)
        assertEquals(count, storage.loadAllNotes(includeTrash = true).size)
    }

    @Test
    fun zipThatIsNotATakeoutEndsInError() {
        val vm = newViewModel()
        // Neither entry sits under Takeout/Keep, and the view model ends in Error with a message.
        vm.onZipPicked(zip("photos/cat.jpg" to "jpg", "notes.json" to "{}"))
        assertTrue(vm.await<KeepImportUiState.Error>().message.isNotBlank())
    }
}
