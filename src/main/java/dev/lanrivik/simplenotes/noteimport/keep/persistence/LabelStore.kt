package dev.lanrivik.simplenotes.noteimport.keep.persistence

import android.content.Context
import java.io.File

/** Keeps the [LabelIndex] of imported Keep labels in the app's files folder. */
class LabelStore(context: Context) {
    private val file = File(context.applicationContext.filesDir, "keep_labels.json")

    fun load(): LabelIndex =
        file.takeIf { it.exists() }?.let { LabelIndex.fromJson(it.readText()) }?.takeIf { it.labels != null } ?: LabelIndex()

    fun save(index: LabelIndex) = file.writeText(index.toJson())
}
