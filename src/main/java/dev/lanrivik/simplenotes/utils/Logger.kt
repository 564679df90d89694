package dev.lanrivik.simplenotes.utils

import android.util.Log
import dev.lanrivik.simplenotes.BuildConfig

/** App logging; debug lines only while [debugEnabled] (the debug settings' switch) is on. */
object Logger {
    @Volatile
    var debugEnabled: Boolean = BuildConfig.SYNC_DEBUG_LOGGING_DEFAULT

    fun d(tag: String, message: String) {
        if (debugEnabled) Log.d(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
