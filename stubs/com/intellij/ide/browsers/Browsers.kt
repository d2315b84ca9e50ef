// Stand-in for the IDE platform (host): the configured web browsers. The list starts with the
// browsers found on PATH, each active; the browser settings page changes it.
package com.intellij.ide.browsers

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.ide.browsers.chrome.ChromeSettings

enum class BrowserFamily { CHROME, FIREFOX, SAFARI, EDGE }

enum class DefaultBrowserPolicy { SYSTEM, FIRST, ALTERNATIVE }

abstract class BrowserSpecificSettings

class WebBrowser(val name: String, val family: BrowserFamily, val path: String?, val specificSettings: BrowserSpecificSettings? = null) {
    override fun toString() = name
}

class WebBrowserManager private constructor() {
    @Volatile
    var browsers: List<WebBrowser> = detect()
        private set
    private val active = HashSet<WebBrowser>(browsers)

    @Volatile
    var defaultBrowserPolicy: DefaultBrowserPolicy = DefaultBrowserPolicy.SYSTEM

    val activeBrowsers: List<WebBrowser> get() = synchronized(active) { browsers.filter { it in active } }

    val firstActiveBrowser: WebBrowser? get() = activeBrowsers.firstOrNull()

    fun setList(browsers: List<WebBrowser>, activeBrowsers: Collection<WebBrowser>) {
        synchronized(active) {
            this.browsers = browsers.toList()
            active.clear()
            active.addAll(activeBrowsers)
        }
    }

    companion object {
        private val instance = WebBrowserManager()

        @JvmStatic
        fun getInstance() = instance

        /**
         * The platform's list holds its predefined browsers whether or not they are installed;
         * this stub lists only those whose command is found on PATH, so the list can be empty and
         * firstActiveBrowser null.
         */
        private fun detect(): List<WebBrowser> = listOf(
            Triple("Chrome", BrowserFamily.CHROME, "google-chrome"),
            Triple("Chromium", BrowserFamily.CHROME, "chromium"),
            Triple("Firefox", BrowserFamily.FIREFOX, "firefox"),
            Triple("Edge", BrowserFamily.EDGE, "microsoft-edge")
        ).mapNotNull { (name, family, command) ->
            PathEnvironmentVariableUtil.findInPath(command)?.let { WebBrowser(name, family, it.path, if (family == BrowserFamily.CHROME) ChromeSettings() else null) }
        }
    }
}
