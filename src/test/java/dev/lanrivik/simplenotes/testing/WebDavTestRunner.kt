package dev.lanrivik.simplenotes.testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Runner for tests that reach the WebDAV server: httpclient is loaded from the class path, not from
 * android-all's legacy `org.apache.http`. The class entry gives it a sandbox of its own (the package
 * entry alone does not count when Robolectric reuses a sandbox of the stock runner).
 * Each test starts as a new process does: the manifest's providers run, and no earlier test's WorkManager is left.
 */
class WebDavTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .doNotAcquireClass("org.apache.http.client.HttpClient")
            .build()

    override fun configureSandbox(sandbox: Sandbox, method: FrameworkMethod) {
        super.configureSandbox(sandbox, method)
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.java).invoke(env, true)
        val work = "androidx.work.impl.WorkManagerImpl"
        for ((type, field) in listOf(work to "sDefaultInstance", work to "sDelegatedInstance", "androidx.startup.AppInitializer" to "sInstance"))
            sandbox.robolectricClassLoader.loadClass(type).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}
