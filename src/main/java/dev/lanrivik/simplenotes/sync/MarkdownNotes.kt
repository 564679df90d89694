package dev.lanrivik.simplenotes.sync

import com.thegrizzlylabs.sardineandroid.Sardine
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType

/** A note as Markdown: front matter with its id, the title as heading, then the text or checklist. */
internal fun noteToMarkdown(note: Note): String {
    val body = if (note.noteType == NoteType.CHECKLIST) {
        note.checklistItems.orEmpty().sortedBy { it.order }.joinToString("\n") { "- [${if (it.isChecked) "x" else " "}] ${it.text}" }
    } else {
        note.content
    }
    return "---\nid: ${note.id}\n---\n# ${note.title}\n\n$body\n"
}

/** The note with the title and text (or checklist) of a Markdown file; items keep their ids by text. */
internal fun noteFromMarkdown(note: Note, markdown: String, modified: Long): Note {
    val lines = markdown.replace("\r\n", "\n").substringAfter("\n---\n", markdown).trimStart('\n').lines()
    val titled = lines.firstOrNull()?.startsWith("# ") == true
    val title = if (titled) lines.first().removePrefix("# ").trim() else note.title
    val body = (if (titled) lines.drop(1) else lines).joinToString("\n").trim()
    if (note.noteType != NoteType.CHECKLIST) return note.copy(title = title, content = body, updatedAt = modified)
    val old = note.checklistItems.orEmpty()
    val items = body.lines().mapNotNull { CHECKBOX.matchEntire(it.trim()) }.mapIndexed { i, m ->
        val text = m.groupValues[2]
        val checked = m.groupValues[1] != " "
        old.firstOrNull { it.text == text }?.copy(isChecked = checked, order = i)
            ?: ChecklistItem(text = text, isChecked = checked, order = i, originalOrder = i)
    }
    return note.copy(title = title, checklistItems = items, updatedAt = modified)
}

private val CHECKBOX = Regex("^- \\[([ xX])] (.*)$")
private val UNSAFE = Regex("[\\\\/:*?\"<>|#%\\n\\r]")

/** Writes the note's `.md` file (the one holding its id, else one named by the title); returns its ETag. */
internal suspend fun exportMarkdown(sardine: Sardine, serverUrl: String, note: Note): String? {
    val dir = folderUrl(markdownUrl(serverUrl), note.folderName)
    if (note.folderName != null) ensureDir(sardine, dir)
    val title = note.title.replace(UNSAFE, "_").trim().take(80).ifEmpty { "note" }
    val name = findByNoteId(note.id, sardine, dir)
        ?: "$title.md".takeUnless { sardine.exists(dir + encodeName(it)) }
        ?: "$title ${note.id.take(8)}.md"
    val url = dir + encodeName(name)
    sardine.put(url, noteToMarkdown(note).toByteArray(), "text/markdown")
    return sardine.list(url, 0).firstOrNull()?.etag
}

/** The `.md` files below `notes-md/`, its folders included. */
internal fun listMarkdown(sardine: Sardine, serverUrl: String): List<MdItem> {
    val root = markdownUrl(serverUrl)
    return listMembers(sardine, root).flatMap { res ->
        if (res.isDirectory) listMembers(sardine, folderUrl(root, res.name)).map { MdItem(it, folderUrl(root, res.name) + encodeName(it.name), res.name) }
        else listOf(MdItem(res, root + encodeName(res.name), null))
    }.filter { !it.resource.isDirectory && it.resource.name.endsWith(".md") }
}

internal val MD_ID = Regex("^---\\s*\\n.*?id:\\s*([a-f0-9-]+)", RegexOption.DOT_MATCHES_ALL)
