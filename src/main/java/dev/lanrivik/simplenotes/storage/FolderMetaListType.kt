package dev.lanrivik.simplenotes.storage

import com.google.gson.reflect.TypeToken

/**
 * Type-Token fuer `List<FolderMeta>` bei der Gson-Deserialisierung.
 */
class FolderMetaListType : TypeToken<List<FolderMeta>>()
