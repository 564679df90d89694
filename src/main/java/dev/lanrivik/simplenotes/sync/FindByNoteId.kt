/*
 * Finds which Markdown file in a WebDAV folder belongs to a note. It downloads each non-directory
 * .md file as UTF-8 and checks it with the regex. The first match ends the scan. A failure on one
 * file is logged and skipped, while a listing failure returns null.
 */
package dev.lanrivik.simplenotes.sync

import com.thegrizzlylabs.sardineandroid.Sardine

import dev.lanrivik.simplenotes.utils.Logger

@Suppress("NestedBlockDepth") // scan loop + parse guard need extra nesting; not meaningfully reducible without changing behaviour
internal suspend fun findByNoteId(noteId: String, sardine: Sardine, mdUrl: String): String? {
    return try {
        Logger.d("MarkdownSyncManager", "🔍 Scanning MD files for ID: $noteId")

        for (resource in sardine.list(mdUrl)) {
            if (resource.isDirectory || !resource.name.endsWith(".md")) continue
            try {
                // trimEnd stops a trailing slash from doubling, so "a/md/" plus "n.md" gives
                // "a/md/n.md".
                val fileUrl = "${mdUrl.trimEnd('/')}/${resource.name}"
                val content = sardine.get(fileUrl).use { it.bufferedReader(Charsets.UTF_8).readText() }

                // Reads the id from the YAML frontmatter
                val idMatch = Regex(
                    "^---\\s*\\n.*?id:\\s*([a-f0-9-]+)",
                    RegexOption.DOT_MATCHES_ALL,
                ).find(content)

                // Content must start with "---". The first "id:" after it is used, and only
                // lowercase hex and hyphens are captured.
                if (idMatch?.groupValues?.get(1) == noteId) {
                    Logger.d("MarkdownSyncManager", "   ✅ Found MD file: ${resource.name}")
                    return resource.name
                }
            } catch (e: Exception) {
                Logger.w("MarkdownSyncManager", "   ⚠️ Failed to parse ${resource.name}: ${e.message}")
            }
        }

        Logger.w("MarkdownSyncManager", "   ❌ No MD file found for ID: $noteId")
        null
    } catch (e: Exception) {
        Logger.e("MarkdownSyncManager", "Failed to scan MD files: ${e.message}")
        null
    }
}
