package dev.lanrivik.simplenotes.storage

import android.content.Context
import com.google.gson.Gson
import dev.lanrivik.simplenotes.models.Folder
import java.io.File
import java.lang.reflect.Type

/**
 * Entfernt Eintraege ohne gueltigen Namen (null oder leer); Reihenfolge
 * und alle uebrigen Eintraege bleiben erhalten.
 */
fun List<FolderMeta>.sanitized(): List<FolderMeta> {
    val result = ArrayList<FolderMeta>()
    // Names of only whitespace, e.g. "  ", are dropped too, not just empty ones.
    for (meta in this) {
        // Gson kann den Namen trotz non-null Typ auf null setzen.
        if (meta.name.isNullOrBlank()) continue
        result.add(meta)
    }
    return result
}

/** Folder metadata (tombstones included), local-only folders and folders still to be made on the server. */
class FolderStore(context: Context) {
    private val dir = context.applicationContext.filesDir
    private val gson = Gson()

    /** Adds a folder (or brings back a deleted one); [pending] queues it for the server. */
    fun addFolder(name: String, pending: Boolean = true) = synchronized(LOCK) {
        val metas = loadMetas()
        val existing = metas.firstOrNull { it.name == name }
        if (existing == null || existing.deleted) {
            val added = FolderMeta(name, existing?.color, System.currentTimeMillis())
            saveMetas((metas.filter { it.name != name } + added).sortedWith(AddFolderComparator()))
        }
        if (pending) writeList(PENDING, (readList(PENDING) + name).distinct())
    }

    /** Deletes a folder; with [deleteServerRemote] a tombstone tells the server and other devices. */
    fun deleteFolder(name: String, deleteServerRemote: Boolean = true) = synchronized(LOCK) {
        val (folder, others) = loadMetas().partition { it.name == name }
        saveMetas(if (deleteServerRemote) others + FolderMeta(name, folder.firstOrNull()?.color, System.currentTimeMillis(), true) else others)
        writeList(LOCAL_ONLY, readList(LOCAL_ONLY) - name)
        writeList(PENDING, readList(PENDING) - name)
    }

    fun setLocalOnly(name: String, localOnly: Boolean) = synchronized(LOCK) {
        val names = readList(LOCAL_ONLY) - name
        writeList(LOCAL_ONLY, if (localOnly) names + name else names)
    }

    fun getLocalOnlyFolderNames(): Set<String> = synchronized(LOCK) {
        readList(LOCAL_ONLY).sortedWith(LoadNamesComparator()).toSet()
    }

    fun setColor(name: String, hex: String?) = synchronized(LOCK) {
        saveMetas(loadMetas().map { if (it.name == name) it.copy(color = hex, updatedAt = System.currentTimeMillis()) else it })
    }

    /** Registers a folder, or marks it changed now if it is known. */
    fun touch(name: String) = synchronized(LOCK) {
        val metas = loadMetas()
        val now = System.currentTimeMillis()
        saveMetas(
            if (metas.any { it.name == name }) metas.map { if (it.name == name) it.copy(updatedAt = now, deleted = false) else it }
            else (metas + FolderMeta(name, null, now)).sortedWith(AddFoldersComparator())
        )
    }

    /** Folders that are not deleted, by name ignoring case. */
    fun loadFolders(): List<Folder> = synchronized(LOCK) {
        loadMetas().filter { !it.deleted }.map { Folder(it.name, it.color) }.sortedWith(LoadFoldersComparator())
    }

    /** Renames a folder, keeping its colour and local-only flag; the old name gets a tombstone. */
    fun rename(oldName: String, newName: String) = synchronized(LOCK) {
        val metas = loadMetas()
        val now = System.currentTimeMillis()
        val color = metas.firstOrNull { it.name == oldName }?.color
        val renamed = metas.filter { it.name != oldName && it.name != newName } +
            FolderMeta(oldName, null, now, true) + FolderMeta(newName, color, now)
        saveMetas(renamed.sortedWith(RenameFolderComparator()))
        val localOnly = readList(LOCAL_ONLY)
        if (oldName in localOnly) writeList(LOCAL_ONLY, localOnly - oldName + newName)
        else writeList(PENDING, (readList(PENDING) - oldName + newName).distinct())
    }

    /** Every folder's metadata, tombstones included. */
    fun loadMetas(): List<FolderMeta> = synchronized(LOCK) {
        read<List<FolderMeta>>(META, FolderMetaListType().type)?.sanitized() ?: emptyList()
    }

    fun saveMetas(metas: List<FolderMeta>) = synchronized(LOCK) { File(dir, META).writeText(gson.toJson(metas)) }

    /** Folders still to be made on the server. */
    fun getPendingFolderNames(): List<String> = synchronized(LOCK) { readList(PENDING) }

    fun clearPending(names: Collection<String>) = synchronized(LOCK) { writeList(PENDING, readList(PENDING) - names.toSet()) }

    private fun readList(file: String): List<String> = read<List<String>>(file, StringListType().type) ?: emptyList()

    private fun writeList(file: String, names: List<String>) = File(dir, file).writeText(gson.toJson(names))

    private fun <T> read(file: String, type: Type): T? {
        val f = File(dir, file)
        if (!f.exists()) return null
        return try { gson.fromJson<T>(f.readText(), type) } catch (e: Exception) { null }
    }

    private companion object {
        const val META = "folders.json"
        const val LOCAL_ONLY = "local_only_folders.json"
        const val PENDING = "pending_folders.json"
        val LOCK = Any()
    }
}
