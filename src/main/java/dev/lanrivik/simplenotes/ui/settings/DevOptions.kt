package dev.lanrivik.simplenotes.ui.settings

/** Process-lifetime dev-options unlock flag (lost on app restart). */
internal var devOptionsUnlocked = false
