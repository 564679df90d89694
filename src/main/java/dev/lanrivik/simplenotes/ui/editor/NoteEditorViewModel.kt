/*
 * Keeps one note's editor state: title, content, type and toolbar title in uiState, checklist rows
 * in manual order in items, and the display sort in sortOption. load fills these once from storage
 * or starts a new note. saveAndClose turns them back into a Note and writes it only when a
 * snapshot of the user-editable input differs from the one taken after loading. One-off outcomes
 * leave through two buffered channels and a shared flow that the screen collects. Text-note
 * content is read through a provider the screen registers, falling back to uiState.content.
 */
package dev.lanrivik.simplenotes.ui.editor

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.ChecklistItem
import dev.lanrivik.simplenotes.models.ChecklistSortOption
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.FolderStore
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.storage.TrashManager
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.DeviceIdGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/** One checklist row as the editor shows and edits it. */
data class ChecklistItemState(
    val id: String = UUID.randomUUID().toString(),
    val text: String = "",
    val isChecked: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
)

/** An item waiting to be copied into one of [targets] (the other checklists). */
data class CopyItemRequest(val itemText: String, val targets: List<Note>)

/** The note editor's state and actions. */
class NoteEditorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Public so the copyItemToChecklist extension in this package can load and save other notes
     * through it.
     */
    val storage = NotesStorage(application)
    private val folderStore = FolderStore(application)

    /**
     * The default-preview preference is read once, when the view model is built.
     */
    private val _uiState = MutableStateFlow(
        NoteEditorUiState(
            defaultStartInPreviewMode = application.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.KEY_DEFAULT_PREVIEW_MODE, false)
        )
    )
    val uiState: StateFlow<NoteEditorUiState> = _uiState.asStateFlow()

    private val _items = MutableStateFlow<List<ChecklistItemState>>(emptyList())
    /** The checklist items in manual order. */
    val items: StateFlow<List<ChecklistItemState>> = _items.asStateFlow()

    private val _sortOption = MutableStateFlow(ChecklistSortOption.MANUAL)
    val sortOption: StateFlow<ChecklistSortOption> = _sortOption.asStateFlow()

    private val _copyRequest = MutableStateFlow<CopyItemRequest?>(null)
    val copyRequest: StateFlow<CopyItemRequest?> = _copyRequest.asStateFlow()

    /**
     * Each event is taken by one collector only. Up to the channel's default buffer, events wait
     * until the screen collects them; send suspends when the buffer is full.
     */
    private val _events = Channel<NoteEditorEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    private val _messages = Channel<String>(Channel.BUFFERED)
    val messages = _messages.receiveAsFlow()

    /**
     * With no collector, tryEmit drops the action; with a collector, the single extra slot lets
     * tryEmit succeed without suspending.
     */
    private val _checklistScroll = MutableSharedFlow<ChecklistScrollAction>(extraBufferCapacity = 1)
    val checklistScroll = _checklistScroll.asSharedFlow()

    /**
     * Null for a new note until the first save stores the written Note here.
     */
    private var note: Note? = null
    private var folderName: String? = null
    /**
     * Makes load run only once per view model, so an activity recreated while the view model is
     * kept does not reload over unsaved edits.
     */
    private var loaded = false
    /**
     * The input snapshot saveAndClose compares against. It stays null for a new note, so any
     * non-empty new note counts as changed.
     */
    private var unchanged: List<Any?>? = null
    private var contentProvider: (() -> String)? = null

    sealed interface ChecklistScrollAction {
        data object ScrollToTop : ChecklistScrollAction
        data object NoScroll : ChecklistScrollAction
    }

    /** Loads the note [noteId], or starts a new note of [type] in [folder] when there is none. */
    fun load(noteId: String?, type: NoteType, folder: String?) {
        if (loaded) return
        loaded = true
        viewModelScope.launch {
            // A null id skips storage entirely and the editor starts a new note.
            val existing = noteId?.let { withContext(Dispatchers.IO) { loadFreshNote(it) } }
            note = existing
            // An existing note's folder wins over the folder passed in.
            folderName = existing?.folderName ?: folder
            val noteType = existing?.noteType ?: type
            val checklist = noteType == NoteType.CHECKLIST
            // Rows are put in stored order, and the order fields are then dropped. saveAndClose
            // renumbers them from list position.
            _items.value = existing?.checklistItems.orEmpty().sortedBy { it.order }
                .map { ChecklistItemState(it.id, it.text, it.isChecked, it.createdAt) }
            // A missing or unrecognised stored name falls back to MANUAL.
            _sortOption.value = ChecklistSortOption.entries.firstOrNull { it.name == existing?.checklistSortOption }
                ?: ChecklistSortOption.MANUAL
            _uiState.update {
                it.copy(
                    title = existing?.title ?: "",
                    content = existing?.content ?: "",
                    noteType = noteType,
                    isNewNote = existing == null,
                    color = existing?.color,
                    toolbarTitle = when {
                        existing == null && checklist -> ToolbarTitle.NEW_CHECKLIST
                        existing == null -> ToolbarTitle.NEW_NOTE
                        checklist -> ToolbarTitle.EDIT_CHECKLIST
                        else -> ToolbarTitle.EDIT_NOTE
                    }
                )
            }
            // The snapshot is taken only after title, items and sort option are set above, so it
            // matches what was loaded. A checklist is snapshotted with empty content, the same
            // content saveAndClose uses for it.
            if (existing != null) {
                unchanged = input(if (checklist) "" else existing.content)
                _events.send(NoteEditorEvent.RestoreContent(existing.content))
                _events.send(NoteEditorEvent.ActivatePreviewMode)
            }
        }
    }

    /**
     * The screen registers a provider while it is shown; passing null is accepted.
     */
    fun setContentProvider(provider: (() -> String)?) {
        contentProvider = provider
    }

    fun updateTitle(title: String) = _uiState.update { it.copy(title = title) }

    fun updateContent(content: String) = _uiState.update { it.copy(content = content) }

    /**
     * A new row gets a fresh id and creation time and empty text; a row left blank is dropped when
     * saving.
     */
    fun addItem() = _items.update { it + ChecklistItemState() }

    fun updateItemText(id: String, text: String) =
        _items.update { items -> items.map { if (it.id == id) it.copy(text = text) else it } }

    fun toggleItem(id: String) =
        _items.update { items -> items.map { if (it.id == id) it.copy(isChecked = !it.isChecked) else it } }

    fun deleteItem(id: String) = _items.update { items -> items.filter { it.id != id } }

    /**
     * Changes only the display order, never the saved row order. The tryEmit result is ignored.
     */
    fun setSortOption(option: ChecklistSortOption) {
        _sortOption.value = option
        _checklistScroll.tryEmit(ChecklistScrollAction.ScrollToTop)
    }

    /** LOCAL_ONLY for a note in a local-only folder, else PENDING (to be uploaded). */
    fun pendingOrLocalOnly(folderName: String?): SyncStatus =
        if (folderName != null && folderName in folderStore.getLocalOnlyFolderNames()) SyncStatus.LOCAL_ONLY
        else SyncStatus.PENDING

    /**
     * The provider's live text wins; uiState.content is used only when no provider is set.
     */
    private fun currentContent() = contentProvider?.invoke() ?: _uiState.value.content

    /** What the user can change, as [saveAndClose] saves it. */
    private fun input(content: String) = listOf(_uiState.value.title, content, _items.value.filter { it.text.isNotBlank() }, _sortOption.value)

    /** Saves the note unless it is empty or unchanged, then leaves the editor. */
    fun saveAndClose() = viewModelScope.launch {
        val state = _uiState.value
        val checklist = state.noteType == NoteType.CHECKLIST
        val content = if (checklist) "" else currentContent()
        val items = _items.value.filter { it.text.isNotBlank() }
        // Empty means a blank title, blank content and no non-blank rows. In that case nothing is
        // written, and an existing note keeps its stored version.
        if (state.title.isBlank() && content.isBlank() && items.isEmpty()) {
            _events.send(NoteEditorEvent.ShowToast(ToastMessage.NOTE_IS_EMPTY))
            _events.send(NoteEditorEvent.NavigateBack)
            return@launch
        }
        // A new note starts from Note with only type, folder and device id given; everything else
        // comes from Note's defaults.
        val base = note ?: Note(
            noteType = state.noteType,
            folderName = folderName,
            deviceId = DeviceIdGenerator.getDeviceId(getApplication())
        )
        val edited = base.copy(
            title = state.title,
            content = content,
            checklistItems = if (checklist) {
                // Rows are renumbered from list position, with the same i in both order arguments.
                // For example, rows [a, blank, b] are saved as a at 0 and b at 1.
                items.mapIndexed { i, item -> ChecklistItem(item.id, item.text, item.isChecked, i, i, item.createdAt) }
            } else base.checklistItems,
            checklistSortOption = if (checklist) _sortOption.value.name else base.checklistSortOption,
        )
        // The time stamp, sync status and write happen only when the input differs from the
        // snapshot.
        if (input(content) != unchanged) {
            val saved = edited.copy(updatedAt = System.currentTimeMillis(), syncStatus = pendingOrLocalOnly(base.folderName))
            withContext(Dispatchers.IO) { saveNoteOnBack(saved) }
            note = saved
            // Refreshing the snapshot means a second saveAndClose without new edits writes
            // nothing.
            unchanged = input(content)
            _events.send(NoteEditorEvent.ShowToast(ToastMessage.NOTE_SAVED))
        }
        _events.send(NoteEditorEvent.NavigateBack)
    }

    /** Moves the note to the trash and leaves the editor; a note never saved is just dropped. */
    fun deleteNote() = viewModelScope.launch {
        // TrashManager gets a one-element list; for a note never saved, storage is not touched.
        note?.let { withContext(Dispatchers.IO) { TrashManager(storage).moveToTrash(listOf(it)) } }
        if (note != null) _events.send(NoteEditorEvent.ShowToast(ToastMessage.NOTE_DELETED))
        _events.send(NoteEditorEvent.NavigateBack)
    }

    /** Copies the note's text (checklist items as `[ ]`/`[x]` lines) to the clipboard. */
    fun copyNoteText() {
        // Uses the manual order, not the displayed sort, and includes blank rows. For example, a
        // checked "milk" becomes the line "[x] milk".
        val text = if (_uiState.value.noteType == NoteType.CHECKLIST) {
            _items.value.joinToString("\n") { (if (it.isChecked) "[x] " else "[ ] ") + it.text }
        } else currentContent()
        // trySend does not suspend; if the buffer is full, the copy request is dropped.
        _events.trySend(NoteEditorEvent.CopyToClipboard(text))
    }

    /** Offers the other checklists as targets for [item]; says so when there are none. */
    fun requestCopyItem(item: ChecklistItemState) = viewModelScope.launch {
        // Looks up the other checklists off the main thread, using the current note's id.
        val targets = withContext(Dispatchers.IO) { queryOtherChecklists(note?.id ?: "") }
        if (targets.isEmpty()) {
            _messages.send(getApplication<Application>().getString(R.string.checklist_copy_to_checklist_empty))
        } else {
            // Setting this makes the screen show the target dialog.
            _copyRequest.value = CopyItemRequest(item.text, targets)
        }
    }

    fun dismissCopyItem() {
        _copyRequest.value = null
    }

    fun copyItemTo(targetNoteId: String) = viewModelScope.launch {
        // The request is cleared before copying, so the dialog closes at once and a second tap
        // finds null and returns.
        val request = _copyRequest.value ?: return@launch
        _copyRequest.value = null
        // The toast appears only when the target note exists; a missing target fails silently.
        if (withContext(Dispatchers.IO) { copyItemToChecklist(targetNoteId, request.itemText) }) {
            _events.send(NoteEditorEvent.ShowToast(ToastMessage.ITEM_COPIED_TO_CHECKLIST))
        }
    }
}

/**
 * The items as shown: ordered by [option] through the comparators, unchecked ones above the checked ones
 * (checked ones first for CHECKED_FIRST).
 */
internal fun sortChecklistItems(items: List<ChecklistItemState>, option: ChecklistSortOption): List<ChecklistItemState> {
    // MANUAL and UNCHECKED_FIRST keep the manual order. CREATION_DATE and ALPHABETICAL_ASC use the
    // reverse of the comparators that CREATION_DATE_DESC and ALPHABETICAL_DESC use.
    val sorted = when (option) {
        ChecklistSortOption.MANUAL -> items
        ChecklistSortOption.CREATION_DATE -> items.sortedWith(ChecklistItemCreatedAtDescendingComparator().reversed())
        ChecklistSortOption.CREATION_DATE_DESC -> items.sortedWith(ChecklistItemCreatedAtDescendingComparator())
        ChecklistSortOption.ALPHABETICAL_ASC -> items.sortedWith(ChecklistItemTextDescendingComparator().reversed())
        ChecklistSortOption.ALPHABETICAL_DESC -> items.sortedWith(ChecklistItemTextDescendingComparator())
        ChecklistSortOption.UNCHECKED_FIRST -> items
        // CHECKED_FIRST returns here and skips the final pass, so its order comes from this
        // comparator alone.
        ChecklistSortOption.CHECKED_FIRST -> return items.sortedWith(ChecklistItemCheckedDescendingComparator())
    }
    // sortedWith is stable, so this second sort by the reversed checked comparator keeps the first
    // sort's order within each group.
    return sorted.sortedWith(ChecklistItemCheckedDescendingComparator().reversed())
}
