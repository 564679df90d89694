package dev.lanrivik.simplenotes.ui.theme

import androidx.compose.ui.graphics.Color

/** One colour a note or folder can be given; [hex] is what the note stores. */
data class NoteColorSlot(val name: String, val hex: String) {
    val color: Color get() = Color(android.graphics.Color.parseColor(hex))
}

/** The note colours, in the order the colour sort uses. */
object NoteColorPalette {
    val slots: List<NoteColorSlot> = listOf(
        NoteColorSlot("red", "#F28B82"),
        NoteColorSlot("orange", "#FBBC04"),
        NoteColorSlot("yellow", "#FFF475"),
        NoteColorSlot("green", "#CCFF90"),
        NoteColorSlot("teal", "#A7FFEB"),
        NoteColorSlot("blue", "#AECBFA"),
        NoteColorSlot("purple", "#D7AEFB"),
        NoteColorSlot("pink", "#FDCFE8"),
        NoteColorSlot("gray", "#E8EAED"),
    )
}
