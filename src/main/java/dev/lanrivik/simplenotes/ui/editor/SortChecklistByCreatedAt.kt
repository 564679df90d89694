package dev.lanrivik.simplenotes.ui.editor
