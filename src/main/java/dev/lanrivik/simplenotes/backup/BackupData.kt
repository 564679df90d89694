package dev.lanrivik.simplenotes.backup

import com.google.gson.annotations.SerializedName
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.FolderMeta

/**
 * Serializable backup document format.
 * The optional fields (appSettings, folders, localOnlyFolders, localOnlyServerRemoval)
 * may be absent in older backup files and are then null.
 */
@Suppress("unused")
data class BackupData(
    @SerializedName("backup_version")
    val backupVersion: Int,
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("notes_count")
    val notesCount: Int,
    @SerializedName("app_version")
    val appVersion: String,
    val notes: List<Note>,
    @SerializedName("app_settings")
    val appSettings: AppSettings? = null,  // Optionale App-Einstellungen
    @SerializedName("folders")
    val folders: List<FolderMeta>? = null,  // folder metadata
    @SerializedName("local_only_folders")
    val localOnlyFolders: List<String>? = null,  // Folders marked as local-only
    @SerializedName("local_only_server_removal")
    val localOnlyServerRemoval: List<String>? = null  // Local-only entries marked for server removal
)
