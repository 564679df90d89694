package dev.lanrivik.simplenotes.ui.main

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.Folder
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteFilter
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SortDirection
import dev.lanrivik.simplenotes.models.SortOption
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.storage.TrashManager
import dev.lanrivik.simplenotes.sync.PendingServerDeletions
import dev.lanrivik.simplenotes.sync.SyncProgress
import dev.lanrivik.simplenotes.sync.SyncScheduler
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.utils.Constants
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Sorts notes pinned first, then by [option] in [direction], ties newest first. */
internal fun sortNotes(notes: List<Note>, option: SortOption, direction: SortDirection): List<Note> {
    val base: Comparator<Note> = when (option) {
        SortOption.NOTE_TYPE -> SortByNoteType()
        SortOption.TITLE -> ByTitleWith(String.CASE_INSENSITIVE_ORDER)
        SortOption.CREATED_AT -> SortByCreatedAt()
        SortOption.UPDATED_AT -> SortByUpdatedAt()
        SortOption.COLOR -> SortByColorSlot()
    }
    val directed = if (direction == SortDirection.DESCENDING) base.reversed() else base
    return notes.sortedWith(compareByDescending<Note> { it.isPinned == true }.then(ThenByUpdatedAtDescending(directed)))
}

/** Notes of the open folder (or of the root: no folder, or one that no longer exists) passing the filters. */
internal fun visibleNotes(
    notes: List<Note>, folders: List<Folder>, openFolder: String?, filter: NoteFilter, color: String?,
): List<Note> {
    val names = folders.map { it.name }.toSet()
    val inView = notes.filter { if (openFolder == null) it.folderName == null || it.folderName !in names else it.folderName == openFolder }
    return inView.filter {
        when (filter) {
            NoteFilter.ALL -> true
            NoteFilter.TEXT_ONLY -> it.noteType == NoteType.TEXT
            NoteFilter.CHECKLIST_ONLY -> it.noteType == NoteType.CHECKLIST
        } && (color == null || it.color == color)
    }
}

/** State and actions of the notes list ([ComposeMainActivity]). */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    data class SnackbarData(val message: String, val actionLabel: String? = null, val onAction: (() -> Unit)? = null)

    internal val storage = NotesStorage(application)
    internal val folderStore = FolderStore(application)
    internal val trashManager = TrashManager(storage)
    internal val pendingServerDeletions = PendingServerDeletions(application)
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val prefs = application.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    internal val _notes = MutableStateFlow<List<Note>>(emptyList())
    internal val _folders = MutableStateFlow<List<Folder>>(emptyList())
    internal val _localOnlyFolderNames = MutableStateFlow<Set<String>>(emptySet())
    internal val _isServerConfigured = MutableStateFlow(false)
    internal val _syncCompletedScrollToTop = MutableStateFlow(false)
    internal val isOfflineMode = MutableStateFlow(false)
    internal val syncState = MutableStateFlow(SyncStateManager.SyncStatus())
    internal val syncProgress = MutableStateFlow(SyncProgress())
    internal val snackbars = MutableSharedFlow<SnackbarData>(extraBufferCapacity = 8)
    private val actionLock = Mutex()

    internal val filter = MutableStateFlow(NoteFilter.ALL)
    /** Colour hex the list is limited to; null shows every colour. */
    internal val colorFilter = MutableStateFlow<String?>(null)
    internal val sortOption = MutableStateFlow(SortOption.UPDATED_AT)
    internal val sortDirection = MutableStateFlow(SortDirection.DESCENDING)
    internal val openFolder = MutableStateFlow<String?>(null)
    internal val selectedNotes = MutableStateFlow<Set<String>>(emptySet())
    internal val selectedFolders = MutableStateFlow<Set<String>>(emptySet())

    init {
        viewModelScope.launch { isOfflineMode.collect(ServerConfigCollector(this@MainViewModel)) }
    }

    internal fun hasServerConfig(): Boolean = !prefs.getString(Constants.KEY_SERVER_URL, null).isNullOrEmpty()

    internal fun getString(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    fun loadNotes(animated: Boolean = false) {
        _notes.value = storage.loadActiveNotes()
    }

    fun loadNotesAsync(animated: Boolean = false) {
        viewModelScope.launch { withContext(ioDispatcher) { loadNotes(animated) } }
    }

    suspend fun refreshFolders() {
        _folders.value = loadFoldersForRefresh()
        _localOnlyFolderNames.value = folderStore.getLocalOnlyFolderNames()
    }

    fun updateSyncState(status: SyncStateManager.SyncStatus) {
        syncState.value = status
    }

    /** On resume: reads the server settings again, reloads, and runs the silent auto sync when it is on and a server is set up. */
    fun onResume() {
        isOfflineMode.value = prefs.getBoolean(Constants.KEY_OFFLINE_MODE, false)
        _isServerConfigured.value = !isOfflineMode.value && hasServerConfig()
        viewModelScope.launch {
            withContext(ioDispatcher) { loadNotes(); refreshFolders() }
            val autoSync = prefs.getBoolean(Constants.KEY_AUTO_SYNC, false)
            if (autoSync && _isServerConfigured.value && SyncStateManager.tryStartSync(silent = true)) {
                runAutoSync(WebDavSyncService(getApplication()), "onResume")
            }
        }
    }

    /** A sync the user started: shown in the banner; refused while one runs. */
    fun triggerManualSync(source: String) {
        if (!SyncStateManager.tryStartSync(silent = false)) {
            snackbars.tryEmit(SnackbarData(getString(R.string.sync_already_running)))
            return
        }
        viewModelScope.launch {
            runManualSync(this@MainViewModel, WebDavSyncService(getApplication()), source)
        }
    }

    fun triggerOnSaveSync() {
        SyncScheduler(getApplication()).scheduleOnSaveSync()
    }

    internal fun clearSelection() {
        selectedNotes.value = emptySet()
        selectedFolders.value = emptySet()
    }

    /** Ends the selection and runs [block] off the main thread, one action at a time, then reloads and queues a sync of the changes. */
    internal fun runAction(syncAfter: Boolean = true, block: suspend () -> Unit) {
        clearSelection()
        viewModelScope.launch {
            withContext(ioDispatcher) { actionLock.withLock { block(); loadNotes(true); refreshFolders() } }
            if (syncAfter && _isServerConfigured.value) triggerOnSaveSync()
        }
    }

    private fun selected(): List<Note> = _notes.value.filter { it.id in selectedNotes.value }

    internal fun addFolder(name: String, localOnly: Boolean) = runAction { addFolderWithLocalFlag(localOnly, name) }

    internal fun renameFolder(old: String, new: String) =
        runAction { renameFolderNotes(old, new, old in _localOnlyFolderNames.value) }

    internal fun deleteFolder(name: String) = runAction(syncAfter = false) { deleteFolderAndServer(name) }

    /** The folder stops being local-only, so the sync takes its notes. */
    internal fun includeInSync(name: String) = runAction(syncAfter = false) {
        folderStore.setLocalOnly(name, false)
        IncludeFoldersInSync(this, setOf(name)).execute()
    }

    internal fun togglePin() {
        val notes = selected()
        val pin = !notes.all { it.isPinned == true }
        runAction { togglePinForSelectedNotes(notes.map { it.id }, pin) }
    }

    internal fun setColor(hex: String?) {
        val ids = selectedNotes.value.toList()
        val folders = selectedFolders.value.toList()
        runAction { applyColorToSelection(folders, ids, hex) }
    }

    internal fun moveSelection(target: String?) {
        val notes = selected()
        runAction { MoveNotesToFolder(this, notes, target, target in _localOnlyFolderNames.value).execute() }
    }

    internal fun trashSelection() {
        val ids = selectedNotes.value.toList()
        runAction {
            val notes = ids.mapNotNull { loadNoteForTrash(it) }
            val trashed = if (notes.size == 1) MoveToTrash(this, notes[0]).execute() else MoveSelectedToTrash(this, notes).execute()
            undoSnackbar(R.plurals.snackbar_notes_trashed, trashed.size) { undoTrash(notes, this) }
        }
    }

    /** Trashes the selected notes and deletes the selected folders; their other notes go to the root. */
    internal fun deleteSelectionWithUndo() {
        val notes = selected()
        val folders = selectedFolders.value
        val toRoot = _notes.value.filter { it.folderName in folders && it.id !in selectedNotes.value }
        val localOnly = _localOnlyFolderNames.value
        runAction {
            deleteSelection(notes, this, toRoot, folders, folders.intersect(localOnly))
            val (plural, count) = if (folders.isEmpty()) R.plurals.snackbar_notes_trashed to notes.size else R.plurals.snackbar_folders_deleted to folders.size
            undoSnackbar(plural, count) { undoDeleteSelection(notes, toRoot, folders, this, localOnly) }
        }
    }

    /** The [plural] message for [count] with an Undo action that runs [undo] as an action. */
    private suspend fun undoSnackbar(plural: Int, count: Int, undo: suspend () -> Unit) {
        val message = getApplication<Application>().resources.getQuantityString(plural, count, count)
        snackbars.emit(SnackbarData(message, getString(R.string.snackbar_undo)) { runAction { undo() } })
    }
}
