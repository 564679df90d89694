package dev.lanrivik.simplenotes.testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runner for tests that reach the WebDAV server: httpclient is loaded from the class path, not from
 * android-all's legacy `org.apache.http`. The class entry gives it a sandbox of its own (the package
 * entry alone does not count when Robolectric reuses a sandbox of the stock runner).
 */
class WebDavTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .doNotAcquireClass("org.apache.http.client.HttpClient")
            .build()
}
