/*
 * A download ends in exactly one of three cases, each carrying the note id: content with an
 * optional ETag, an error, or a skip reason.
 */
package dev.lanrivik.simplenotes.sync.parallel

sealed class DownloadTaskResult {
    data class Success(val noteId: String, val content: String, val etag: String?) : DownloadTaskResult()
    data class Failure(val noteId: String, val error: Throwable) : DownloadTaskResult()
    data class Skipped(val noteId: String, val reason: String) : DownloadTaskResult()
}
