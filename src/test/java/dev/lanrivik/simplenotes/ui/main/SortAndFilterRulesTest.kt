/*
 * Checks the note list's sort and folder rules on tiny fixed data. Each sort is reduced to a
 * string of note ids, so one string comparison covers a whole ordering, and both directions of
 * each listed option are checked from a single map.
 */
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
    /**
     * Title zz sorts last and createdAt 0 sorts first, so this note's leading place in every
     * expected string, such as pabc and pcba for TITLE, shows that pinning outranks the chosen key
     * and direction.
     */
    private val pinned = Note(id = "p", title = "zz", createdAt = 0, updatedAt = 0, isPinned = true)

    /**
     * The input order c, a, p, b matches none of the expected results.
     */
    private fun ids(option: SortOption, direction: SortDirection) =
        sortNotes(listOf(c, a, pinned, b), option, direction).joinToString("") { it.id }

    @Test
    fun everySortOptionOrdersBothWaysWithPinnedFirstAndTiesNewestFirst() {
        // Ascending, then descending. b and c are both checklists: the tie goes to the newer one (b) either way.
        mapOf(
            SortOption.TITLE to "pabc pcba", SortOption.CREATED_AT to "pabc pcba", SortOption.UPDATED_AT to "pcba pabc",
            SortOption.COLOR to "pabc pcba", SortOption.NOTE_TYPE to "pabc pbca",
        ).forEach { (option, expected) ->
            assertEquals("$option", expected, ids(option, SortDirection.ASCENDING) + " " + ids(option, SortDirection.DESCENDING))
        }
    }

    @Test
    fun rootShowsTheNotesOfFoldersThatNoLongerExist() {
        // a has no folder given; w is in Work, which exists; g points at Gone, which is not in the
        // folder list, so the root view (null) shows a and g.
        val notes = listOf(a, a.copy(id = "w", folderName = "Work"), a.copy(id = "g", folderName = "Gone"))
        val folders = listOf(Folder("Work"))
        assertEquals(listOf("a", "g"), visibleNotes(notes, folders, null, NoteFilter.ALL, null).map { it.id })
        assertEquals(listOf("w"), visibleNotes(notes, folders, "Work", NoteFilter.ALL, null).map { it.id })
    }
}
