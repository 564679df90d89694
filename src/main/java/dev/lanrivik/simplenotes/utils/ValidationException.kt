package dev.lanrivik.simplenotes.utils

/**
 * Exception for validation errors
 */
class ValidationException(message: String) : IllegalArgumentException(message)
