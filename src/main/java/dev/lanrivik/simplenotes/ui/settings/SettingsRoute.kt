package dev.lanrivik.simplenotes.ui.settings

/** The destinations of [SettingsNavHost]. */
sealed class SettingsRoute(val route: String) {
    object Main : SettingsRoute("settings_main")
    object Language : SettingsRoute("settings_language")
    object Server : SettingsRoute("settings_server")
    object Sync : SettingsRoute("settings_sync")
    object Markdown : SettingsRoute("settings_markdown")
    object Backup : SettingsRoute("settings_backup")
    object About : SettingsRoute("settings_about")
    object Changelog : SettingsRoute("settings_changelog")
    object Contributors : SettingsRoute("settings_contributors")
    object Debug : SettingsRoute("settings_debug")
    object Display : SettingsRoute("settings_display")
    object Trash : SettingsRoute("settings_trash")
    object Import : SettingsRoute("settings_import")
}
