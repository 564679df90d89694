package dev.lanrivik.simplenotes.testing

import android.content.Context
import android.content.ContextWrapper
import java.io.File

/** Another device in the same test app: its own files folder and preferences. */
class TestDevice(base: Context, private val name: String) : ContextWrapper(base) {
    override fun getApplicationContext(): Context = this

    override fun getFilesDir(): File = File(super.getFilesDir(), "device-$name").apply { mkdirs() }

    override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences("$name-$file", mode)
}
