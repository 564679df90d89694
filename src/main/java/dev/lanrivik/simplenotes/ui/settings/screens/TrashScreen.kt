/*
 * Lists the notes held by a TrashManager over NotesStorage, each with its days left. The user can
 * restore one, delete one forever, or empty the whole trash. The list lives in Compose state and
 * is reassigned after every change, because nothing here observes storage. Two state values decide
 * which confirmation dialog shows. Permanent deletions then go through deleteOnServer, which
 * removes the server copies in a coroutine, queues any failures in PendingServerDeletions, and
 * reports the outcome in a snackbar.
 */
package dev.lanrivik.simplenotes.ui.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.storage.TrashManager
import dev.lanrivik.simplenotes.sync.PendingServerDeletions
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.ui.main.deleteNoteOnServer
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsInfoCard
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.isServerConfigured
import dev.lanrivik.simplenotes.utils.Constants
import kotlinx.coroutines.launch

/** Trashed notes with their days left: restore, delete forever (also on the server), empty the trash. */
@Composable
fun TrashScreen(onBack: () -> Unit, showSnackbar: (String) -> Unit) {
    val context = LocalContext.current
    // Remembered so one manager and storage pair survives recompositions.
    val trash = remember { TrashManager(NotesStorage(context)) }
    // Loaded on first composition only; restore, delete and empty each assign it again.
    var notes by remember { mutableStateOf(trash.loadTrashedNotes()) }
    // A non-null note means the delete-forever dialog is open for that note.
    var confirmDelete by remember { mutableStateOf<Note?>(null) }
    var confirmEmpty by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Preferences are read on every recomposition, and a missing URL falls back to an empty string
    // before isServerConfigured sees it.
    val prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
    val serverConfigured = isServerConfigured(
        prefs.getBoolean(Constants.KEY_OFFLINE_MODE, false), prefs.getString(Constants.KEY_SERVER_URL, "") ?: ""
    )

    // Removes the server copies of all but local-only notes; what the server does not take is left to the next sync.
    fun deleteOnServer(deleted: List<Note>, localMessage: Int) {
        val remote = deleted.filter { it.syncStatus != SyncStatus.LOCAL_ONLY }
        // Nothing needs the server when every deleted note is LOCAL_ONLY, when the list is empty,
        // or when no server is configured. In those cases only the local message is shown.
        if (remote.isEmpty() || !serverConfigured) {
            showSnackbar(context.getString(localMessage))
            return
        }
        // rememberCoroutineScope ties this work to the screen, so it is cancelled if the screen
        // leaves composition.
        scope.launch {
            val service = WebDavSyncService(context)
            // Notes are deleted one after another, and those whose call returns false are kept.
            // With three remote notes and one refusal, failed holds that one note.
            val failed = remote.filterNot { deleteNoteOnServer(service, it.id) }
            if (failed.isEmpty()) {
                showSnackbar(context.getString(R.string.snackbar_deleted_from_server))
            } else {
                // The id and folderName of each failed note are recorded so a later sync can retry
                // them.
                PendingServerDeletions(context).add(failed.map { PendingServerDeletions.PendingDeletion(it.id, it.folderName, false) })
                showSnackbar(context.getString(R.string.snackbar_delete_queued_for_sync))
            }
        }
    }

    SettingsScaffold(stringResource(R.string.trash_title), onBack) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item {
                SettingsInfoCard(stringResource(R.string.trash_retention_hint))
                // The empty-state text takes the place of the empty-trash button, so emptying is
                // never offered with nothing to remove.
                if (notes.isEmpty()) {
                    Text(stringResource(R.string.trash_empty_state), Modifier.padding(16.dp))
                } else {
                    SettingsButton(stringResource(R.string.trash_empty_action), { confirmEmpty = true })
                }
            }
            // Keying rows by id keeps each row's identity when the list is replaced after a
            // restore or delete.
            items(notes, key = { it.id }) { note ->
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                    Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // A blank title falls back to the untitled string.
                            Text(note.title.ifBlank { stringResource(R.string.untitled) }, style = MaterialTheme.typography.titleMedium)
                            val days = trash.daysLeft(note)
                            // days is passed twice: once to pick the plural form and once to fill
                            // the placeholder.
                            Text(pluralStringResource(R.plurals.trash_days_left, days, days), style = MaterialTheme.typography.bodySmall)
                        }
                        // A restore is local only: the note comes back, the list is reloaded so
                        // its row disappears, and no server call is made.
                        IconButton({
                            trash.restore(note)
                            notes = trash.loadTrashedNotes()
                            showSnackbar(context.getString(R.string.snackbar_note_restored))
                        }) { Icon(Icons.Filled.Refresh, stringResource(R.string.trash_restore_cd)) }
                        // This only opens the confirmation dialog; nothing is deleted until the
                        // user confirms.
                        IconButton({ confirmDelete = note }) {
                            Icon(Icons.Filled.Delete, stringResource(R.string.trash_delete_forever))
                        }
                    }
                }
            }
        }
    }

    confirmDelete?.let { note ->
        TrashConfirmDialog(
            stringResource(R.string.trash_delete_forever_title),
            stringResource(R.string.trash_delete_forever_message),
            stringResource(R.string.trash_delete_forever),
            onDismiss = { confirmDelete = null },
        ) {
            // The note is deleted locally and the list reloaded before the server step, so the row
            // disappears whatever the server later answers.
            trash.deleteForever(note)
            notes = trash.loadTrashedNotes()
            deleteOnServer(listOf(note), R.string.note_deleted)
        }
    }
    if (confirmEmpty) {
        // The count in the message is notes.size at the moment the dialog composes.
        TrashConfirmDialog(
            stringResource(R.string.trash_empty_confirm_title),
            pluralStringResource(R.plurals.trash_empty_confirm_message, notes.size, notes.size),
            stringResource(R.string.trash_empty_action),
            onDismiss = { confirmEmpty = false },
        ) {
            // emptyTrash returns the removed notes, which are then passed on for deletion on the
            // server. The list is set to empty directly instead of being reloaded.
            val deleted = trash.emptyTrash()
            notes = emptyList()
            deleteOnServer(deleted, R.string.snackbar_trash_emptied)
        }
    }
}

/**
 * The confirm button calls onDismiss before onConfirm. The dialog's flag is cleared first, but the
 * delete lambda has already captured its note through let, so the note is still there when
 * onConfirm runs.
 */
@Composable
private fun TrashConfirmDialog(title: String, text: String, confirm: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton({ onDismiss(); onConfirm() }) { Text(confirm) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
