/*
 * Builds a KeepImportViewModel by wiring its whole dependency graph by hand from the Application.
 * The parser wraps an HTML fallback parser, and the mapper, conflict resolver, label store and
 * storage all feed one KeepImportUseCase. One zip reader goes to both the use case and the view
 * model, and one NotesStorage goes to both the resolver and the use case. Each create call builds
 * new instances.
 */
package dev.lanrivik.simplenotes.ui.settings.keepimport

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dev.lanrivik.simplenotes.noteimport.keep.KeepImportUseCase
import dev.lanrivik.simplenotes.noteimport.keep.conflict.ConflictResolver
import dev.lanrivik.simplenotes.noteimport.keep.mapper.KeepToNoteMapper
import dev.lanrivik.simplenotes.noteimport.keep.parser.KeepEntryParserImpl
import dev.lanrivik.simplenotes.noteimport.keep.parser.KeepHtmlFallbackParser
import dev.lanrivik.simplenotes.noteimport.keep.persistence.LabelStore
import dev.lanrivik.simplenotes.noteimport.keep.zip.KeepZipReaderImpl
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.sync.SyncScheduler
import dev.lanrivik.simplenotes.utils.DeviceIdGenerator
import java.util.UUID

class KeepImportViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast at the return depends on this check: only a request for
        // KeepImportViewModel or one of its supertypes gets that far.
        if (modelClass.isAssignableFrom(KeepImportViewModel::class.java)) {
            val notesStorage = NotesStorage(application)
            val zipReader = KeepZipReaderImpl(application)
            val htmlFallback = KeepHtmlFallbackParser()
            val parser = KeepEntryParserImpl(htmlFallback)
            // These are passed as lambdas, so the device id is looked up and a new random UUID is
            // made each time the mapper calls them, not once here.
            val mapper = KeepToNoteMapper(
                deviceIdProvider = { DeviceIdGenerator.getDeviceId(application) },
                uuidGenerator = { UUID.randomUUID().toString() }
            )
            // The resolver gets the same storage instance the use case writes to, so conflict
            // checks see the notes the use case saves.
            val conflictResolver = ConflictResolver(notesStorage)
            val labelStore = LabelStore(application)
            val useCase = KeepImportUseCase(
                zipReader = zipReader,
                parser = parser,
                mapper = mapper,
                conflictResolver = conflictResolver,
                notesStorage = notesStorage,
                labelStore = labelStore
            )
            val syncScheduler = SyncScheduler(application)

            return KeepImportViewModel(
                application = application,
                useCase = useCase,
                zipReader = zipReader,
                syncScheduler = syncScheduler
            ) as T
        }
        // Any other ViewModel class makes this factory fail instead of returning a wrong type.
        throw IllegalArgumentException("Unknown ViewModel: $modelClass")
    }
}
