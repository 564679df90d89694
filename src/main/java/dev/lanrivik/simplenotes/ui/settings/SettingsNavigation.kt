/*
 * Shows the settings screens in one navigation graph with crossfade transitions, and gives them
 * one shared snackbar host. SettingsNavHost puts the NavHost in a full-size Box and maps each
 * SettingsRoute string to its screen. Each screen gets back or navigate lambdas, remembered
 * against the NavHostController. Snackbars arrive two ways: the view model's showSnackbar flow,
 * and callbacks handed to the Trash and Import screens. Both ways dismiss any visible snackbar
 * first, so the newest message replaces the old one rather than waiting behind it. The
 * SnackbarHost is drawn after the NavHost, so it sits on top of whichever screen is showing.
 */
package dev.lanrivik.simplenotes.ui.settings

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.NavHostController
import dev.lanrivik.simplenotes.ui.main.MainViewModel
import dev.lanrivik.simplenotes.ui.settings.screens.AboutScreen
import dev.lanrivik.simplenotes.ui.settings.screens.BackupSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.ChangelogScreen
import dev.lanrivik.simplenotes.ui.settings.screens.ContributorsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.DebugSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.DisplaySettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.ImportSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.LanguageSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.MarkdownSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.ServerSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.SettingsMainScreen
import dev.lanrivik.simplenotes.ui.settings.screens.SyncSettingsScreen
import dev.lanrivik.simplenotes.ui.settings.screens.TrashScreen
import kotlinx.coroutines.launch

/**
 * Composable Settings Navigation Host.
 *
 * Contains the NavHost with all Settings destinations, sub-screen transitions,
 * and the global SnackbarHost.
 *
 * @param navController The NavHostController managing navigation state
 * @param viewModel The SettingsViewModel providing state and actions
 * @param onFinish Callback to finish the Activity (used by Main screen and Changelog)
 * @param startDestination Start route for the NavHost (default: Main)
 */
@Composable
fun SettingsNavHost(
    navController: NavHostController,
    viewModel: SettingsViewModel,
    onFinish: () -> Unit,
    startDestination: String = SettingsRoute.Main.route
) {
    // ==================== SNACKBAR HOST ====================

    val snackbarHostState = remember { SnackbarHostState() }

    // Collect snackbar messages from ViewModel
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the collector starts once when this composable enters composition and is
    // cancelled when it leaves. Recomposition does not restart it, and neither does a change of
    // parameters.
    LaunchedEffect(Unit) {
        // collect suspends for as long as the flow lives. Each message is shown in its own
        // coroutine in scope, because showSnackbar suspends until the snackbar goes away. Calling
        // it inline would hold back every later message until the current one had finished.
        viewModel.showSnackbar.collect { message ->
            scope.launch {
                // SnackbarHostState shows one snackbar at a time and makes later calls wait.
                // Dismissing the visible one lets this message appear at once instead of after the
                // previous timeout.
                snackbarHostState.currentSnackbarData?.dismiss()
                snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
            }
        }
    }

    // ==================== NAVIGATION HOST ====================

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.TopStart
    ) {
        // Crossfade transition for sub-screens
        NavHost(
            navController = navController,
            startDestination = startDestination,
            enterTransition = { fadeIn(tween(NAV_ANIM_DURATION_MS)) },
            exitTransition = { fadeOut(tween(NAV_ANIM_DURATION_MS)) },
            popEnterTransition = { fadeIn(tween(NAV_ANIM_DURATION_MS)) },
            popExitTransition = { fadeOut(tween(NAV_ANIM_DURATION_MS)) },
        ) {
            // Main Settings Screen
            composable(SettingsRoute.Main.route) {
                // Remembered against navController, so the same lambda instance survives
                // recomposition and is rebuilt only if the controller changes. Calling it pushes
                // the given route's string onto the back stack.
                val navigateTo = remember(navController) {
                    { route: SettingsRoute -> navController.navigate(route.route) }
                }
                // The main screen is the only one given onFinish directly, so it can close the
                // Activity itself.
                SettingsMainScreen(
                    viewModel = viewModel,
                    onNavigate = navigateTo,
                    onFinish = onFinish
                )
            }

            // Language Settings Screen
            composable(SettingsRoute.Language.route) {
                // popBackStack returns a Boolean. The trailing Unit makes the lambda's type () ->
                // Unit, which matches onBack. The same pattern repeats for every other popBack
                // below.
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                LanguageSettingsScreen(onBack = popBack)
            }

            // Server Settings Screen
            composable(SettingsRoute.Server.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                // The Server screen pops back to whatever opened it, either Main or Sync through
                // navigateToServer.
                ServerSettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack
                )
            }

            // Sync Settings Screen
            composable(SettingsRoute.Sync.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                // Lets the Sync screen jump straight to the Server screen without going back
                // through Main.
                val navigateToServer = remember(navController) {
                    {
                        navController.navigate(SettingsRoute.Server.route) {
                            // If Server is already on top of the back stack, no second copy is
                            // pushed, so repeated taps do not stack duplicate Server screens.
                            launchSingleTop = true
                        }
                        Unit
                    }
                }
                SyncSettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack,
                    onNavigateToServer = navigateToServer
                )
            }

            // Markdown Settings Screen
            composable(SettingsRoute.Markdown.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                MarkdownSettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack
                )
            }

            // Backup Settings Screen
            composable(SettingsRoute.Backup.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                BackupSettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack
                )
            }

            // About Settings Screen
            composable(SettingsRoute.About.route) {
                val navigateTo = remember(navController) {
                    { route: SettingsRoute -> navController.navigate(route.route) }
                }
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                // About receives both callbacks, so it can open deeper routes through navigateTo
                // as well as go back.
                AboutScreen(
                    viewModel = viewModel,
                    onNavigate = navigateTo,
                    onBack = popBack
                )
            }

            // Changelog Screen
            composable(SettingsRoute.Changelog.route) {
                // Keyed on onFinish as well as navController, because this lambda captures
                // onFinish and must be rebuilt if the caller passes a new one.
                val popBack = remember(navController, onFinish) {
                    {
                        // popBackStack returns false when nothing could be popped. That happens,
                        // for example, when Changelog is the startDestination and the only entry
                        // on the stack.
                        val handled = navController.popBackStack()
                        // Without this fallback, back would do nothing on a standalone Changelog,
                        // and the user would be stuck on it.
                        if (!handled) {
                            // Nothing to pop, finish Settings
                            onFinish()
                        }
                    }
                }
                // Changelog is the only screen whose back action can finish the host, through the
                // fallback above.
                ChangelogScreen(onBack = popBack)
            }

            // Contributors Screen
            composable(SettingsRoute.Contributors.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                ContributorsScreen(onBack = popBack)
            }

            // Debug Settings Screen
            composable(SettingsRoute.Debug.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                DebugSettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack
                )
            }

            // Display Settings Screen
            composable(SettingsRoute.Display.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                DisplaySettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack
                )
            }

            // Trash Screen
            composable(SettingsRoute.Trash.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                // Only scope is used as the key. snackbarHostState is itself remembered, so
                // capturing it here stays valid for the same composition.
                val showSnackbar = remember(scope) {
                    { message: String ->
                        scope.launch {
                            // This follows the same replace-not-queue rule as the flow collector
                            // above, so Trash messages and view-model messages share one visible
                            // slot.
                            snackbarHostState.currentSnackbarData?.dismiss()
                            snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
                        }
                        // scope.launch returns a Job. The Unit makes the lambda type (String) ->
                        // Unit, as TrashScreen expects.
                        Unit
                    }
                }
                TrashScreen(
                    onBack = popBack,
                    showSnackbar = showSnackbar
                )
            }

            // Import Settings Screen
            composable(SettingsRoute.Import.route) {
                val popBack = remember(navController) {
                    { navController.popBackStack(); Unit }
                }
                // Unlike the Trash callback, this takes a SnackbarData carrying a label and an
                // action. The Import screen can therefore offer a tappable action on its message.
                val showSnackbar = remember(scope) {
                    { snackbarData: MainViewModel.SnackbarData ->
                        scope.launch {
                            snackbarHostState.currentSnackbarData?.dismiss()
                            // showSnackbar suspends until the snackbar ends and reports how it
                            // ended: either the action was tapped or it was dismissed or timed
                            // out.
                            val result = snackbarHostState.showSnackbar(
                                message = snackbarData.message,
                                actionLabel = snackbarData.actionLabel,
                                duration = SnackbarDuration.Short
                            )
                            // onAction runs only if the user tapped the action. A dismissal, a
                            // timeout, or being replaced by a newer snackbar runs nothing. A null
                            // onAction is skipped.
                            if (result == SnackbarResult.ActionPerformed) {
                                snackbarData.onAction?.invoke()
                            }
                        }
                        // This keeps the lambda typed (SnackbarData) -> Unit rather than returning
                        // the launched Job.
                        Unit
                    }
                }
                // Import is the only sub-screen that gets the view model, a back action and a
                // snackbar callback together.
                ImportSettingsScreen(
                    viewModel = viewModel,
                    onBack = popBack,
                    showSnackbar = showSnackbar
                )
            }
        }

        // Global SnackbarHost — positioned at bottom center of Settings content area
        // Insets padding for keyboard and navigation bar
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .imePadding()
                .navigationBarsPadding()
                .padding(bottom = 8.dp)
        )
    }
}

/** Standard crossfade duration for Settings sub-screen transitions. */
private const val NAV_ANIM_DURATION_MS = 500
