/*
 * Starts one activity under Robolectric with a test WebDAV server and seeds notes. It then clicks
 * through the given texts, prints every window's text and saves a screenshot. System properties
 * drive it: launch.activity names the activity class, launch.notes and launch.clicks are
 * comma-separated lists, and launch.png is the image path. The set-up rule runs outside the
 * compose rule, so storage and server are ready before the activity starts.
 */
package dev.lanrivik.simplenotes

import androidx.activity.ComponentActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import dev.lanrivik.simplenotes.models.Note
import dev.lanrivik.simplenotes.storage.NotesStorage
import dev.lanrivik.simplenotes.testing.TestWebDav
import dev.lanrivik.simplenotes.testing.WebDavTestRunner
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The start command of README's "Start the app" (`-Dlaunch.*`); surefire leaves it out of the test run. */
@RunWith(WebDavTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartHarness {
    private val setUp = TestRule { base, _ ->
        object : org.junit.runners.model.Statement() {
            override fun evaluate() {
                // Clears the static factory instance by reflection, so this run's application
                // builds a fresh factory instead of reusing one cached earlier.
                ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
                val context = ApplicationProvider.getApplicationContext<android.content.Context>()
                println("WebDAV server: " + TestWebDav.configure(context))
                // "Shopping, Ideas" saves notes titled Shopping and Ideas, with contents "Shopping
                // …" and "Ideas …".
                list("launch.notes").forEach { NotesStorage(context).saveNote(Note(title = it, content = "$it …")) }
                base.evaluate()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val rule = createAndroidComposeRule(Class.forName(System.getProperty("launch.activity")) as Class<ComponentActivity>)

    @get:Rule val chain: RuleChain = RuleChain.outerRule(setUp).around(rule)

    /**
     * An unset property gives an empty list, and "a, ,b" gives [a, b].
     */
    private fun list(name: String) = System.getProperty(name).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Each of the 30 rounds advances the main looper by 100 ms and waits for Compose to go idle,
     * about 3 s of simulated time in all.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rule.waitForIdle() }

    /**
     * Collects node text and, in brackets, content descriptions, going depth-first through the
     * tree so the output follows tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { "[" + it.joinToString() + "]" }) +
            node.children.flatMap { texts(it) }

    @Test
    fun start() {
        settle()
        // Each click hits the first node showing that text, then settles so the next text is
        // looked up on the new screen.
        list("launch.clicks").forEach { rule.onAllNodesWithText(it).onFirst().performClick(); settle() }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEachIndexed { i, root ->
            println("--- window ${i + 1}")
            texts(root).forEach(::println)
        }
        val png = File(System.getProperty("launch.png") ?: "target/screen.png")
        rule.runOnIdle {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${png.absolutePath}")
    }
}
