package dev.lanrivik.simplenotes.ui.settings

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import dev.lanrivik.simplenotes.sync.SyncScheduler
import dev.lanrivik.simplenotes.ui.theme.SimpleNotesTheme
import kotlinx.coroutines.launch

/**
 * Hosts the settings screens ([SettingsNavHost]); opened by the main screen's settings action. An
 * AppCompat activity, so that the language screen's per-app locales apply.
 */
class SettingsActivity : AppCompatActivity() {
    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                if (event == SettingsViewModel.SettingsEvent.RestartNetworkMonitor) SyncScheduler(application).reschedule()
            }
        }
        setContent {
            SimpleNotesTheme {
                SettingsNavHost(rememberNavController(), viewModel, onFinish = ::finish)
            }
        }
    }
}
