package dev.lanrivik.simplenotes.sync.parallel

sealed class UploadTaskResult {
    abstract val noteId: String

    data class Success(override val noteId: String, val etag: String?) : UploadTaskResult()

    /** The server copy changed since the last sync: the note is marked CONFLICT and not uploaded. */
    data class Conflict(override val noteId: String) : UploadTaskResult()

    data class Failure(override val noteId: String, val error: Throwable) : UploadTaskResult()
}
