/*
 * Uploads every pending note concurrently through uploadSingle, with the semaphore capping how
 * many run at once, and returns the results in the same order as pendingNotes, reporting progress
 * from a shared counter as each upload finishes.
 */
package dev.lanrivik.simplenotes.sync

import com.thegrizzlylabs.sardineandroid.Sardine
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.sync.parallel.UploadTaskResult
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Parallel upload on the IO dispatcher, bounded by the semaphore — launch all uploads and collect results.
 */
internal suspend fun NoteUploader.uploadAllResults(
    pendingNotes: List<Note>,
    semaphore: Semaphore,
    sardine: Sardine,
    serverUrl: String,
    markdownExportEnabled: Boolean,
    markdownDirExists: Boolean,
    storageMutex: Mutex,
    mdExportMutex: Mutex,
    completedCount: AtomicInteger,
    onProgress: (Int, Int, String) -> Unit,
    totalToUpload: Int,
): List<UploadTaskResult> {
    // coroutineScope returns only after every async child has finished; if any upload throws, the
    // others are cancelled and the exception propagates.
    return coroutineScope {
        val deferreds = pendingNotes.map { note ->
            async(ioDispatcher) {
                semaphore.withPermit {
                    val result = uploadSingle(
                        sardine,
                        serverUrl,
                        note,
                        markdownExportEnabled,
                        markdownDirExists,
                        storageMutex,
                        mdExportMutex,
                    )

                    // Incremented after the upload, so the first finished note reports 1 of
                    // totalToUpload; this runs inside the permit, so a slow onProgress delays the
                    // next queued upload.
                    val current = completedCount.incrementAndGet()
                    onProgress(current, totalToUpload, note.title)
                    result
                }
            }
        }
        deferreds.awaitAll()
    }
}
