/*
 * Draws the editor for one note from the view model's state flows and sends edits back through its
 * methods. The screen keeps the body text in a local TextFieldState and the preview flag in local
 * state; the text reaches the view model both as a stream into updateContent and through a content
 * provider it registers. One-off events, snackbar messages and scroll requests are collected in
 * effects keyed so they start once per view model or list state. Both the toolbar back arrow and
 * the system back gesture go through saveAndClose, so leaving always waits for the view model's
 * own navigation event. Checklist notes get a lazy list of rows with a separator; text notes get
 * one free-text field with tappable boxes.
 */
package dev.lanrivik.simplenotes.ui.editor

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.ChecklistSortOption
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.ui.editor.components.CheckedItemsSeparator
import dev.lanrivik.simplenotes.ui.editor.components.clearFocusOnPress

/** The editor: toolbar, title, and the text or the checklist of the note. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteEditorScreen(viewModel: NoteEditorViewModel, onNavigateBack: () -> Unit) {
    // The State object, not just its value, is passed to the event collector, so the collector can
    // read a newer state than this composition's snapshot in state.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    // The body text lives here rather than in the view model, which only sees copies pushed by the
    // snapshotFlow below or pulled through the content provider.
    val textFieldState = rememberTextFieldState()
    // Shared by the toolbar toggle, the read-only flags of both editors and the event collector.
    val isPreviewMode = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val contentFocusRequester = remember { FocusRequester() }
    // A new collector object is built on every recomposition. The LaunchedEffect below keeps
    // collecting with the one captured when it first started, until viewModel changes.
    val collector = NoteEventCollector(
        msgNoteIsEmpty = stringResource(R.string.note_is_empty),
        msgNoteSaved = stringResource(R.string.note_saved),
        msgNoteDeleted = stringResource(R.string.note_deleted),
        msgItemCopiedToChecklist = stringResource(R.string.checklist_item_copied_toast),
        scope = rememberCoroutineScope(),
        onNavigateBack = onNavigateBack,
        textFieldState = textFieldState,
        contentFocusRequester = contentFocusRequester,
        keyboardController = LocalSoftwareKeyboardController.current,
        snackbarHostState = snackbarHostState,
        clipboard = LocalClipboard.current,
        msgNoteCopied = stringResource(R.string.toast_note_copied),
        uiState = uiState,
        isPreviewMode = isPreviewMode,
    )
    // events comes from a channel, so each event reaches only one collector. Events sent before
    // this starts wait in the channel buffer instead of being lost.
    LaunchedEffect(viewModel) { viewModel.events.collect(collector) }
    LaunchedEffect(viewModel) { viewModel.messages.collect(MessageSnackbarCollector(snackbarHostState)) }
    LaunchedEffect(listState) { viewModel.checklistScroll.collect(ChecklistScrollCollector(listState)) }
    // snapshotFlow emits only when the text actually changes, so every keystroke flows on, through
    // a TextContentCollector built around updateContent, into uiState.content.
    LaunchedEffect(textFieldState) {
        snapshotFlow { textFieldState.text.toString() }.collect(TextContentCollector(viewModel::updateContent))
    }
    // The provider lets saveAndClose and copyNoteText read the field directly, even if the latest
    // text has not yet passed through the flow above. The disposer returned here runs when
    // viewModel changes or the screen leaves composition.
    DisposableEffect(viewModel) {
        viewModel.setContentProvider { textFieldState.text.toString() }
        ContentProviderDisposer(viewModel)
    }
    // Nothing here closes the screen directly; saveAndClose always ends by sending NavigateBack,
    // whether or not it saved.
    BackHandler { viewModel.saveAndClose() }
    val checklist = state.noteType == NoteType.CHECKLIST
    val preview = isPreviewMode.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(toolbarTitleText(state.toolbarTitle))) },
                navigationIcon = {
                    IconButton(onClick = { viewModel.saveAndClose() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.content_description_back))
                    }
                },
                actions = {
                    IconButton(onClick = { isPreviewMode.value = !preview }) {
                        Icon(if (preview) Icons.Filled.Edit else Icons.Filled.Visibility, stringResource(R.string.editor_toggle_preview))
                    }
                    EditorMenu(viewModel, checklist)
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Each title edit goes straight into uiState; in preview the field stays visible but
            // read-only.
            TextField(
                value = state.title,
                onValueChange = viewModel::updateTitle,
                readOnly = preview,
                singleLine = true,
                label = { Text(stringResource(R.string.title)) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            // The note type decides the body. A checklist note never shows textFieldState, and
            // saveAndClose stores empty content for it.
            if (checklist) {
                ChecklistEditor(viewModel, listState, preview, Modifier.weight(1f))
            } else {
                TextContent(textFieldState, preview, contentFocusRequester, Modifier.weight(1f))
            }
        }
    }
    // The dialog is shown exactly while copyRequest is non-null. Cancel, an outside tap and
    // choosing a target all clear it, the last through copyItemTo before the copy runs. A target
    // with a blank title is listed under a placeholder string.
    viewModel.copyRequest.collectAsState().value?.let { request ->
        AlertDialog(
            onDismissRequest = viewModel::dismissCopyItem,
            title = { Text(stringResource(R.string.checklist_copy_to_checklist_title)) },
            text = {
                Column {
                    request.targets.forEach { target ->
                        Text(
                            target.title.ifBlank { stringResource(R.string.checklist_copy_to_checklist_untitled) },
                            Modifier.fillMaxWidth().clickable { viewModel.copyItemTo(target.id) }.padding(vertical = 12.dp),
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = viewModel::dismissCopyItem) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/**
 * An exhaustive when with no else branch, so a new ToolbarTitle value fails to compile until it
 * gets a string here.
 */
private fun toolbarTitleText(title: ToolbarTitle) = when (title) {
    ToolbarTitle.NEW_NOTE -> R.string.new_note
    ToolbarTitle.EDIT_NOTE -> R.string.edit_note
    ToolbarTitle.NEW_CHECKLIST -> R.string.new_checklist
    ToolbarTitle.EDIT_CHECKLIST -> R.string.edit_checklist
}

/**
 * mapOf keeps insertion order, so the sort menu lists options in this order. An option left out of
 * this map cannot be chosen from the menu.
 */
private val SORT_LABELS = mapOf(
    ChecklistSortOption.MANUAL to R.string.sort_checklist_manual,
    ChecklistSortOption.CREATION_DATE to R.string.sort_checklist_creation_date,
    ChecklistSortOption.CREATION_DATE_DESC to R.string.sort_checklist_creation_date_desc,
    ChecklistSortOption.ALPHABETICAL_ASC to R.string.sort_checklist_alpha_asc,
    ChecklistSortOption.ALPHABETICAL_DESC to R.string.sort_checklist_alpha_desc,
    ChecklistSortOption.UNCHECKED_FIRST to R.string.sort_checklist_unchecked_first,
    ChecklistSortOption.CHECKED_FIRST to R.string.sort_checklist_checked_first,
)

/** Overflow menu: copy the text, sort the checklist, delete the note. */
@Composable
private fun EditorMenu(viewModel: NoteEditorViewModel, checklist: Boolean) {
    // Visibility flags for the overflow menu and the sort submenu. Both are local, so they reset
    // when this menu leaves composition.
    var menu by remember { mutableStateOf(false) }
    var sortMenu by remember { mutableStateOf(false) }
    val sortOption by viewModel.sortOption.collectAsState()
    Box {
        IconButton(onClick = { menu = true }) { Icon(Icons.Filled.MoreVert, stringResource(R.string.cd_more_options)) }
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_copy_note_text)) },
                onClick = { menu = false; viewModel.copyNoteText() },
            )
            // Sorting only applies to checklist rows, so text notes never see this entry.
            if (checklist) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.sort_checklist)) },
                    onClick = { menu = false; sortMenu = true },
                )
            }
            // There is no confirmation step. deleteNote trashes a saved note and just drops one
            // that was never saved.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.delete)) },
                onClick = { menu = false; viewModel.deleteNote() },
            )
        }
        // A separate menu anchored in the same Box. The sort entry closes the first menu and opens
        // this one in the same click.
        DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
            // The radio mark follows the view model's sortOption. Choosing an option also makes
            // setSortOption ask the list to scroll to the top.
            SORT_LABELS.forEach { (option, label) ->
                DropdownMenuItem(
                    text = { Text(stringResource(label)) },
                    leadingIcon = { RadioButton(selected = option == sortOption, onClick = null) },
                    onClick = { sortMenu = false; viewModel.setSortOption(option) },
                )
            }
        }
    }
}

/** The text of a text note; a press on a `[ ]`/`[x]` box toggles it, also in preview. */
@Composable
private fun TextContent(
    textFieldState: TextFieldState,
    preview: Boolean,
    focusRequester: FocusRequester,
    modifier: Modifier,
) {
    // Holds the latest layout from onTextLayout so the tap handler can turn a press position into
    // a character offset; it stays null until the first layout.
    val textLayoutRef = remember { mutableStateOf<TextLayoutResult?>(null) }
    // pointerInput below restarts its handler only when this awaiter changes, and the awaiter
    // changes only with a new textFieldState.
    val awaiter = remember(textFieldState) { CheckboxTapAwaiter(textLayoutRef, textFieldState) }
    val textStyle = LocalTextStyle.current.copy(color = MaterialTheme.colorScheme.onSurface)
    // The scroll sits on the surrounding Column; the minimum height of 200 dp keeps a press area
    // even when the note is empty.
    Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        // onTextLayout receives a function rather than the layout itself; calling it() fetches the
        // current result, which may be null.
        BasicTextField(
            state = textFieldState,
            readOnly = preview,
            textStyle = textStyle,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            onTextLayout = { textLayoutRef.value = it() },
            modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp).focusRequester(focusRequester)
                .pointerInput(awaiter) { awaitPointerEventScope { with(awaiter) { invoke() } } }
                .testTag("note_content"),
            decorator = { inner ->
                Box {
                    // The placeholder is drawn beneath the real field in the same Box, and only
                    // while the text is empty.
                    if (textFieldState.text.isEmpty()) {
                        Text(stringResource(R.string.content), style = textStyle, color = MaterialTheme.colorScheme.outline)
                    }
                    inner()
                }
            },
        )
    }
}

/** The checklist: unchecked items, the separator, checked items, and a button to add one. */
@Composable
private fun ChecklistEditor(
    viewModel: NoteEditorViewModel,
    listState: LazyListState,
    preview: Boolean,
    modifier: Modifier,
) {
    // items are kept in manual order; shown is recomputed from them and the sort option on every
    // recomposition and is never stored back.
    val items by viewModel.items.collectAsState()
    val sortOption by viewModel.sortOption.collectAsState()
    val shown = sortChecklistItems(items, sortOption)
    // The separator sits above the first checked row, because sortChecklistItems puts unchecked
    // rows above checked ones. For example, shown = [u, u, c, c, c] gives separatorAt 2 and a
    // count of 3. With nothing checked, indexOfFirst gives -1 and no separator appears;
    // CHECKED_FIRST never shows one.
    val separatorAt = if (sortOption == ChecklistSortOption.CHECKED_FIRST) -1 else shown.indexOfFirst { it.isChecked }
    val focusManager = LocalFocusManager.current
    val itemFocused = remember { mutableStateOf(false) }
    LazyColumn(
        state = listState,
        modifier = modifier.pointerInput(Unit) { awaitPointerEventScope { clearFocusOnPress(focusManager, itemFocused) } },
    ) {
        // Keys by item id, so a row keeps its own remembered state, such as its menu flag, when
        // sorting or toggling moves it.
        itemsIndexed(shown, key = { _, item -> item.id }) { index, item ->
            Column {
                // The separator is drawn inside the first checked row's item, so it moves with
                // that row's key rather than holding a slot of its own.
                if (index == separatorAt) CheckedItemsSeparator(shown.size - index)
                ChecklistRow(viewModel, item, preview, itemFocused)
            }
        }
        // The add button is hidden in preview. addItem appends to the manual order, so where the
        // new row shows up depends on the sort option.
        if (!preview) {
            item {
                TextButton(onClick = viewModel::addItem, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Icon(Icons.Filled.Add, null)
                    Text(stringResource(R.string.add_item), Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}

@Composable
private fun ChecklistRow(
    viewModel: NoteEditorViewModel,
    item: ChecklistItemState,
    preview: Boolean,
    itemFocused: MutableState<Boolean>,
) {
    // Each row has its own menu flag, kept across moves by the item-id key of the lazy list.
    var menu by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 8.dp)) {
        // Toggling changes the row in the manual list. Under any sort other than CHECKED_FIRST,
        // the row then jumps to the other side of the separator on the next recomposition.
        Checkbox(checked = item.isChecked, onCheckedChange = { viewModel.toggleItem(item.id) })
        TextField(
            value = item.text,
            onValueChange = { viewModel.updateItemText(item.id, it) },
            readOnly = preview,
            placeholder = { Text(stringResource(R.string.item_placeholder)) },
            textStyle = LocalTextStyle.current.copy(
                textDecoration = if (item.isChecked) TextDecoration.LineThrough else TextDecoration.None
            ),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
            modifier = Modifier.weight(1f).onFocusChanged { itemFocused.value = it.isFocused }.testTag("checklist_item"),
        )
        Box {
            IconButton(onClick = { menu = true }) { Icon(Icons.Filled.MoreVert, stringResource(R.string.checklist_item_menu)) }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.checklist_copy_to_checklist)) },
                    onClick = { menu = false; viewModel.requestCopyItem(item) },
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.delete_item)) },
                    onClick = { menu = false; viewModel.deleteItem(item.id) },
                )
            }
        }
    }
}
