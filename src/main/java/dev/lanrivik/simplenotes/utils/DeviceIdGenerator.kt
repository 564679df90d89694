package dev.lanrivik.simplenotes.utils

import android.content.Context
import java.util.UUID

/** A random id made once per installation and kept in the app's preferences. */
object DeviceIdGenerator {
    private const val PREFS = "device"
    private const val KEY = "device_id"

    @Synchronized
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
        }
    }
}
