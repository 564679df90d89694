package dev.lanrivik.simplenotes.ui.main

/**
 * Adds a folder; a local-only folder is marked as such before it is added.
 */
internal suspend fun MainViewModel.addFolderWithLocalFlag(markLocalOnly: Boolean, name: String) {
    // The local-only flag and its state are updated before the folder itself is added.
    if (markLocalOnly) {
        folderStore.setLocalOnly(name, true)
        _localOnlyFolderNames.value = folderStore.getLocalOnlyFolderNames()
    }
    // The second argument is always the inverse of markLocalOnly.
    folderStore.addFolder(name, !markLocalOnly)
}
