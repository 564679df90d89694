package dev.lanrivik.simplenotes.storage

import com.google.gson.reflect.TypeToken

/**
 * Type-Token fuer `List<String>` bei der Gson-Deserialisierung.
 */
class StringListType : TypeToken<List<String>>()
