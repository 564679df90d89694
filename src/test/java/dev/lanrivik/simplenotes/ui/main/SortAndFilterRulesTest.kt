package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Folder
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SortDirection
import dev.lanrivik.simplenotes.models.SortOption
import dev.lanrivik.simplenotes.ui.theme.NoteColorPalette
import org.junit.Assert.assertEquals
import org.junit.Test

class SortAndFilterRulesTest {
    private val slots = NoteColorPalette.slots
    private val a = Note(id = "a", title = "apple", noteType = NoteType.TEXT, createdAt = 1, updatedAt = 30, color = slots[0].hex)
    private val b = Note(id = "b", title = "Banana", noteType = NoteType.CHECKLIST, createdAt = 2, updatedAt = 20, color = slots[1].hex)
    private val c = Note(id = "c", title = "cherry", noteType = NoteType.CHECKLIST, createdAt = 3, updatedAt = 10, color = null)
    private val pinned = Note(id = "p", title = "zz", createdAt = 0, updatedAt = 0, isPinned = true)

    private fun ids(option: SortOption, direction: SortDirection) =
        sortNotes(listOf(c, a, pinned, b), option, direction).joinToString("") { it.id }

    @Test
    fun everySortOptionOrdersBothWaysWithPinnedFirstAndTiesNewestFirst() {
        assertEquals("pabc", ids(SortOption.TITLE, SortDirection.ASCENDING))
        assertEquals("pcba", ids(SortOption.TITLE, SortDirection.DESCENDING))
        assertEquals("pabc", ids(SortOption.CREATED_AT, SortDirection.ASCENDING))
        assertEquals("pcba", ids(SortOption.CREATED_AT, SortDirection.DESCENDING))
        assertEquals("pcba", ids(SortOption.UPDATED_AT, SortDirection.ASCENDING))
        assertEquals("pabc", ids(SortOption.UPDATED_AT, SortDirection.DESCENDING))
        assertEquals("pabc", ids(SortOption.COLOR, SortDirection.ASCENDING))
        assertEquals("pcba", ids(SortOption.COLOR, SortDirection.DESCENDING))
        // b and c are both checklists: the tie goes to the newer one (b) either way.
        assertEquals("pabc", ids(SortOption.NOTE_TYPE, SortDirection.ASCENDING))
        assertEquals("pbca", ids(SortOption.NOTE_TYPE, SortDirection.DESCENDING))
    }

    @Test
    fun rootShowsTheNotesOfFoldersThatNoLongerExist() {
        val notes = listOf(a, a.copy(id = "w", folderName = "Work"), a.copy(id = "g", folderName = "Gone"))
        val folders = listOf(Folder("Work"))
        assertEquals(listOf("a", "g"), visibleNotes(notes, folders, null, NoteFilter.ALL, null).map { it.id })
        assertEquals(listOf("w"), visibleNotes(notes, folders, "Work", NoteFilter.ALL, null).map { it.id })
    }
}
