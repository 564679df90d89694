package dev.lanrivik.simplenotes.ui.main

import dev.lanrivik.simplenotes.models.Folder

/**
 * Loads folders directly from storage.
 */
internal suspend fun MainViewModel.loadFoldersForRefresh(): List<Folder> {
    // Reads from folderStore, not from the view model's cached state.
    return folderStore.loadFolders()
}
