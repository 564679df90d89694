package dev.lanrivik.simplenotes.ui.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import dev.lanrivik.simplenotes.R
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel
import dev.lanrivik.simplenotes.ui.settings.SettingsViewModel.ServerStatus
import dev.lanrivik.simplenotes.ui.settings.components.RadioOption
import dev.lanrivik.simplenotes.ui.settings.components.SettingsButton
import dev.lanrivik.simplenotes.ui.settings.components.SettingsRadioGroup
import dev.lanrivik.simplenotes.ui.settings.components.SettingsScaffold
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSectionHeader
import dev.lanrivik.simplenotes.ui.settings.components.SettingsSwitch

/** Server address, credentials and offline mode; saved when the screen is left or the app paused. */
@Composable
fun ServerSettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val useHttps by viewModel.useHttps.collectAsState()
    val address by viewModel.serverAddress.collectAsState()
    val username by viewModel.username.collectAsState()
    val password by viewModel.password.collectAsState()
    val offline by viewModel.offlineMode.collectAsState()
    val status by viewModel.serverStatus.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(viewModel) { SaveServerSettingsOnDispose(viewModel) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) viewModel.saveServerSettingsManually()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveLifecycleObserverOnDispose(lifecycleOwner, observer)
    }
    SettingsScaffold(stringResource(R.string.server_settings_title), onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
            SettingsSectionHeader(stringResource(R.string.server_connection_type))
            SettingsRadioGroup(
                listOf(
                    RadioOption(false, stringResource(R.string.server_connection_http), stringResource(R.string.server_connection_http_hint)),
                    RadioOption(true, stringResource(R.string.server_connection_https), stringResource(R.string.server_connection_https_hint)),
                ),
                useHttps,
            ) { viewModel.useHttps.value = it }
            val field = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            OutlinedTextField(
                address, { viewModel.serverAddress.value = it }, field, singleLine = true,
                label = { Text(stringResource(R.string.server_address)) },
                placeholder = { Text(stringResource(R.string.server_address_hint)) },
            )
            OutlinedTextField(
                username, { viewModel.username.value = it }, field, singleLine = true,
                label = { Text(stringResource(R.string.username)) },
            )
            OutlinedTextField(
                password, { viewModel.password.value = it }, field, singleLine = true,
                label = { Text(stringResource(R.string.password)) },
                visualTransformation = PasswordVisualTransformation(),
            )
            SettingsSwitch(
                stringResource(R.string.server_offline_mode_title),
                stringResource(R.string.server_offline_mode_subtitle),
                offline,
                viewModel::setOfflineMode,
            )
            SettingsButton(stringResource(R.string.test_connection), viewModel::testConnection, enabled = address.isNotBlank())
            val (text, color) = when (status) {
                ServerStatus.REACHABLE -> R.string.server_status_reachable to ServerReachableColor
                ServerStatus.UNREACHABLE -> R.string.server_status_unreachable to ServerUnreachableColor
                ServerStatus.CHECKING -> R.string.server_status_checking to Color.Unspecified
                ServerStatus.UNKNOWN -> R.string.server_status_unknown to Color.Unspecified
            }
            Text(
                stringResource(R.string.server_status_label) + " " + stringResource(text),
                Modifier.padding(16.dp),
                color = color,
            )
        }
    }
}
