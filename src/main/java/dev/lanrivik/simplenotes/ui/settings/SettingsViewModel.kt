package dev.lanrivik.simplenotes.ui.settings

import android.app.Application
import android.content.Context
import android.os.PowerManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.lanrivik.simplenotes.BuildConfig
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.sync.WebDavSyncService
import dev.lanrivik.simplenotes.utils.Constants
import dev.lanrivik.simplenotes.utils.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State and actions of the settings screens, kept in the settings file of [Constants] that the sync
 * engine, the editor and [Logger] read.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val prefs = application.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    data class MarkdownExportProgress(val current: Int, val total: Int)

    sealed class SettingsEvent {
        /** The sync settings changed: the host reschedules the background sync. */
        object RestartNetworkMonitor : SettingsEvent()
    }

    enum class ServerStatus { UNKNOWN, CHECKING, REACHABLE, UNREACHABLE }

    private val _showSnackbar = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val showSnackbar: SharedFlow<String> = _showSnackbar
    internal val _events = MutableSharedFlow<SettingsEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<SettingsEvent> = _events

    private val savedUrl = prefs.getString(Constants.KEY_SERVER_URL, "") ?: ""
    val useHttps = MutableStateFlow(!savedUrl.startsWith("http://"))
    val serverAddress = MutableStateFlow(savedUrl.substringAfter("://"))
    val username = MutableStateFlow(prefs.getString(Constants.KEY_USERNAME, "") ?: "")
    val password = MutableStateFlow(prefs.getString(Constants.KEY_PASSWORD, "") ?: "")
    val offlineMode = MutableStateFlow(prefs.getBoolean(Constants.KEY_OFFLINE_MODE, false))
    val serverStatus = MutableStateFlow(ServerStatus.UNKNOWN)

    val autoSyncEnabled = MutableStateFlow(prefs.getBoolean(Constants.KEY_AUTO_SYNC, false))
    val syncIntervalMinutes = MutableStateFlow(
        prefs.getLong(Constants.KEY_SYNC_INTERVAL_MINUTES, Constants.DEFAULT_SYNC_INTERVAL_MINUTES)
    )
    val markdownExportEnabled = MutableStateFlow(prefs.getBoolean(Constants.KEY_MARKDOWN_EXPORT, false))
    internal val _markdownExportProgress = MutableStateFlow<MarkdownExportProgress?>(null)
    val markdownExportProgress: StateFlow<MarkdownExportProgress?> = _markdownExportProgress
    val syncDebugLogging = MutableStateFlow(
        prefs.getBoolean(Constants.KEY_SYNC_DEBUG_LOGGING, BuildConfig.SYNC_DEBUG_LOGGING_DEFAULT)
    )
    val defaultPreviewMode = MutableStateFlow(prefs.getBoolean(Constants.KEY_DEFAULT_PREVIEW_MODE, false))

    private fun MutableStateFlow<Boolean>.save(key: String, enabled: Boolean) {
        value = enabled
        prefs.edit().putBoolean(key, enabled).apply()
    }

    internal fun getString(@StringRes resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    fun showSnackbar(text: String) {
        _showSnackbar.tryEmit(text)
    }

    fun emitToast(text: String) {
        Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show()
    }

    val currentServerUrl: String get() = serverUrl(useHttps.value, serverAddress.value.trim())

    fun hasServerConfig(): Boolean = isServerConfigured(offlineMode.value, currentServerUrl)

    /** Writes the server fields, which the sync engine reads, and has the background sync rescheduled for them. */
    fun saveServerSettingsManually() {
        prefs.edit()
            .putString(Constants.KEY_SERVER_URL, currentServerUrl)
            .putString(Constants.KEY_USERNAME, username.value.trim())
            .putString(Constants.KEY_PASSWORD, password.value)
            .apply()
        _events.tryEmit(SettingsEvent.RestartNetworkMonitor)
    }

    fun setOfflineMode(enabled: Boolean) {
        offlineMode.save(Constants.KEY_OFFLINE_MODE, enabled)
        _events.tryEmit(SettingsEvent.RestartNetworkMonitor)
    }

    /** Probes the entered URL; 2xx or 401 counts as reachable. */
    fun testConnection() {
        serverStatus.value = ServerStatus.CHECKING
        val url = currentServerUrl
        viewModelScope.launch {
            val ok = withContext(ioDispatcher) { isReachable(url) }
            serverStatus.value = if (ok) ServerStatus.REACHABLE else ServerStatus.UNREACHABLE
            emitToast(getString(if (ok) R.string.toast_connection_success else R.string.toast_connection_failed))
        }
    }

    fun setAutoSyncEnabled(enabled: Boolean) {
        autoSyncEnabled.save(Constants.KEY_AUTO_SYNC, enabled)
        viewModelScope.launch { setAutoSync(enabled) { getString(it) } }
    }

    fun setSyncInterval(minutes: Long) {
        syncIntervalMinutes.value = minutes
        prefs.edit().putLong(Constants.KEY_SYNC_INTERVAL_MINUTES, minutes).apply()
        viewModelScope.launch {
            _events.emit(SettingsEvent.RestartNetworkMonitor)
            SyncIntervalToast(minutes, this@SettingsViewModel)()
        }
    }

    /** Tells the user to exempt the app from battery optimisation unless it already is, so background sync runs. */
    fun checkAndPromptBatteryOptimization() {
        val app = getApplication<Application>()
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!power.isIgnoringBatteryOptimizations(app.packageName)) {
            showSnackbar(getString(R.string.battery_optimization_dialog_full_message))
        }
    }

    fun setMarkdownExport(enabled: Boolean) {
        markdownExportEnabled.save(Constants.KEY_MARKDOWN_EXPORT, enabled)
        emitToast(getString(if (enabled) R.string.toast_markdown_enabled else R.string.toast_markdown_disabled))
    }

    /** Exports every note as Markdown to the saved server, with progress in [markdownExportProgress]. */
    fun exportAllMarkdown() {
        if (!hasServerConfig()) {
            emitToast(getString(R.string.toast_configure_server_first))
            return
        }
        _markdownExportProgress.value = MarkdownExportProgress(0, 0)
        viewModelScope.launch {
            val service = WebDavSyncService(getApplication())
            try {
                if (!serverReachable(service)) {
                    emitToast(getString(R.string.toast_connection_failed))
                    return@launch
                }
                val count = exportedCount(this@SettingsViewModel, service, currentServerUrl, username.value, password.value)
                emitToast(getString(R.string.toast_markdown_exported, count))
            } catch (e: Exception) {
                Logger.e("SettingsViewModel", "Markdown export failed: ${e.message}")
                emitToast(getString(R.string.toast_export_failed))
            } finally {
                _markdownExportProgress.value = null
            }
        }
    }

    fun setSyncDebugLogging(enabled: Boolean) {
        syncDebugLogging.save(Constants.KEY_SYNC_DEBUG_LOGGING, enabled)
        Logger.debugEnabled = enabled
    }

    fun setDefaultPreviewMode(enabled: Boolean) {
        defaultPreviewMode.save(Constants.KEY_DEFAULT_PREVIEW_MODE, enabled)
    }
}
