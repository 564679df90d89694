package dev.lanrivik.simplenotes.noteimport.keep.parser

import android.text.Html

/** Reads the title and text from a takeout's HTML page of a note (`<div class="title">`, `"content"`). */
class KeepHtmlFallbackParser {

    fun parse(html: String): KeepNote =
        KeepNote(title = div("title", html).orEmpty(), textContent = div("content", html).orEmpty())

    private fun div(cls: String, html: String): String? =
        Regex("""<div class="$cls">(.*?)</div>""", RegexOption.DOT_MATCHES_ALL).find(html)?.groupValues?.get(1)?.let {
            Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        }
}
