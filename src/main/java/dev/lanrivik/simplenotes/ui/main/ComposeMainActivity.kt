/*
 * Hosts the notes list and wires it to the app-wide sync state. On create it reads the
 * debug-logging setting, runs startup upkeep on the view model's IO dispatcher and only then loads
 * notes. It also starts collectors for sync events, sync status and sync progress, and the
 * progress values are copied into the view model. All of these run in lifecycleScope, so they stop
 * with the activity, and the composed MainScreen reads from the same MainViewModel.
 */
package dev.lanrivik.simplenotes.ui.main

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import dev.lanrivik.simplenotes.BuildConfig
import dev.lanrivik.simplenotes.models.NoteType
import dev.lanrivik.simplenotes.models.SyncStatus
import dev.lanrivik.simplenotes.sync.SyncStateManager
import dev.lanrivik.simplenotes.ui.theme.SimpleNotesTheme
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launcher activity: the notes list. */
class ComposeMainActivity : ComponentActivity() {
    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        ComposeMainActivityViewModelStore(this),
        ComposeMainActivityViewModelFactory(this),
        ComposeMainActivityCreationExtras(null, this),
    )

    /** Hides the banner a while after a sync ended ([SyncProgressCollector]). */
    var bannerAutoHideJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any coroutine starts, so their logging follows the saved setting; the build
        // decides the default.
        Logger.debugEnabled = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(Constants.KEY_SYNC_DEBUG_LOGGING, BuildConfig.SYNC_DEBUG_LOGGING_DEFAULT)
        lifecycleScope.launch {
            // loadNotesAsync runs only after the upkeep returns, because withContext suspends this
            // coroutine until then.
            withContext(viewModel.ioDispatcher) { runStartupUpkeep() }
            viewModel.loadNotesAsync(false)
        }
        lifecycleScope.launch { collectSyncEvents(this@ComposeMainActivity) }
        lifecycleScope.launch { collectSyncStatus(this@ComposeMainActivity) }
        lifecycleScope.launch {
            // Each progress value is stored in viewModel.syncProgress before SyncProgressCollector
            // gets it; MIN_PHASE_MS is 400 ms.
            SyncStateManager.syncProgress.withMinPhaseDuration(MIN_PHASE_MS)
                .onEach { viewModel.syncProgress.value = it }
                .collect(SyncProgressCollector(this@ComposeMainActivity))
        }
        setContent { SimpleNotesTheme { MainScreen(viewModel) } }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /** Trashes notes deleted on the server; once per install, marks synced checklists for upload again. */
    private suspend fun runStartupUpkeep() {
        val storage = viewModel.storage
        moveDeletedOnServerToTrash(storage)
        val prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        // The flag is set only after resyncMigratedChecklists returns, so a run that throws is
        // repeated on the next start.
        if (!prefs.getBoolean(Constants.KEY_CHECKLISTS_RESYNCED, false)) {
            val checklists = loadAllNotesForMigration(storage)
                .filter { it.noteType == NoteType.CHECKLIST && it.syncStatus == SyncStatus.SYNCED }
            resyncMigratedChecklists(checklists, storage)
            prefs.edit().putBoolean(Constants.KEY_CHECKLISTS_RESYNCED, true).apply()
        }
    }

    private companion object {
        const val MIN_PHASE_MS = 400L
    }
}
