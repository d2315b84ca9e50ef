/*
 * Checks the troubleshooting and diagnostics extensions against the backend that StandInHost keeps
 * for the fixture's project. Each test finds its extension, either by title or as the single one
 * registered, drives it through shared IDE settings, and compares its output with the backend's
 * own values. Several tests change global state (the browser list, user.home, a registry key, the
 * open project) and set it back at the end or in a finally block, so later tests see the defaults.
 * The log-category test depends on asynchronous delivery, so it polls with waitFor until the
 * backend reports the expected list.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.diagnostic.logs.LogCategory
import com.intellij.diagnostic.logs.LogLevelConfigurationManager
import com.intellij.diagnostic.specialPaths.SpecialPathEntry
import com.intellij.diagnostic.specialPaths.SpecialPathsProvider
import com.intellij.ide.FeedbackDescriptionProvider
import com.intellij.ide.GeneralLocalSettings
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.DefaultBrowserPolicy
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.ide.browsers.chrome.ChromeSettings
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.simpleTitleParts.SimpleTitleInfoProvider
import com.intellij.troubleshooting.GeneralTroubleInfoCollector
import com.jetbrains.rider.environment.local.RiderCustomBackendLogXmlPathProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import com.intellij.openapi.application.PathManager
import java.nio.file.Path
import javax.swing.SwingUtilities

class TroubleshootingTest : DiagnosticsFixture() {
  /**
   * Read through a getter on every use, so it follows the current project even after a test closes
   * and reopens it.
   */
  private val backend get() = StandInHost.backend(project).diagnostics

  /**
   * Finds the one collector whose title matches. single throws when none or several match, so a
   * missing or duplicated registration fails the test.
   */
  private fun collector(title: String) = GeneralTroubleInfoCollector.EP_SETTINGS.extensionList.single { it.getTitle() == title }

  @Test
  fun backendInfoIsCollectedOnAndOffTheEventThread() {
    // The first call runs off the event thread. Both the solution line and the runtime line must
    // appear, each ending in a newline.
    val offEdt = collector("Backend").collectInfo(project)
    assertTrue(offEdt.contains("Solution: ${project.name} at ${project.basePath}\n") && offEdt.contains("Runtime: ${backend.runtime}\n"), offEdt)
    var onEdt = ""
    // invokeAndWait blocks until the collector has run on the event thread, so onEdt is set before
    // the assertion reads it.
    SwingUtilities.invokeAndWait { onEdt = collector("Backend").collectInfo(project) }
    assertTrue(onEdt.contains("Solution: ${project.name}"), onEdt)
    // On the event thread the collection goes through a modal progress, and that progress appears
    // in the fixture's events.
    assertTrue(events.contains("Modal progress: Collecting troubleshooting information"))
  }

  @Test
  fun browsersAreListedWithTheirSettingsAndTheDefaultPolicy() {
    val chrome = WebBrowser("Chrome", BrowserFamily.CHROME, "/opt/chrome", ChromeSettings(true, "/profiles/dev", "--incognito"))
    val firefox = WebBrowser("Firefox", BrowserFamily.FIREFOX, null)
    val manager = WebBrowserManager.getInstance()
    // Firefox is configured but only Chrome is in the active list, so the expected text shows
    // IsActive false for Firefox and true for Chrome. Firefox has a null path, so no Path field
    // appears for it.
    manager.setList(listOf(firefox, chrome), listOf(chrome))
    // With the FIRST policy the report names the first active browser. That is Chrome, even though
    // Firefox comes first in the configured list.
    manager.defaultBrowserPolicy = DefaultBrowserPolicy.FIRST
    // The expected text starts with two newlines and ends with one. trimIndent strips only the
    // common indentation, so the Chrome settings lines keep their four extra spaces.
    assertEquals("\n\n" + """
      ==== Configured browsers ====
      - Firefox (Family: FIREFOX, IsActive: false)
      - Chrome (Family: CHROME, IsActive: true, Path: /opt/chrome)
          Use custom profile folder: true
          Custom profile folder: /profiles/dev
          Custom CLI options: --incognito

      ==== Default browser ====
      Policy: FIRST
      First active: Chrome (Family: CHROME, IsActive: true, Path: /opt/chrome)
      """.trimIndent() + "\n", collector("Web Browsers").collectInfo(project))

    manager.defaultBrowserPolicy = DefaultBrowserPolicy.ALTERNATIVE
    GeneralLocalSettings.getInstance().browserPath = "/usr/bin/other"
    // Under ALTERNATIVE the report ends with the custom path from GeneralLocalSettings instead of
    // a first active browser.
    assertTrue(collector("Web Browsers").collectInfo(project).endsWith("Policy: ALTERNATIVE\nCustom path: /usr/bin/other\n"))
    // Empties the browser list so later tests do not start with these two browsers.
    manager.setList(emptyList(), emptyList())
  }

  @Test
  fun specialPathsAreTheBackendLogItsConfigAndTheUserDesktopEntry() {
    // Saves user.home so the finally block can restore it. Pointing it at the test folder lets the
    // test control where a user desktop entry is found.
    val home = System.getProperty("user.home")
    System.setProperty("user.home", folder.toString())
    try {
      val provider = SpecialPathsProvider.EP_NAME.extensionList.single()
      val entries = provider.collectPaths(project)
      // Apart from the system desktop entry, which depends on the machine, the provider gives
      // exactly the backend log file and then the default log.xml under the IDE home's
      // lib/backend, in that order.
      assertEquals(listOf(SpecialPathEntry("LOGS backend log", backend.logFile.path, SpecialPathEntry.Kind.File),
                          SpecialPathEntry("LOG CONF backend", Path.of(PathManager.getHomePath(), "lib", "backend", "log.xml").toString(), SpecialPathEntry.Kind.File)),
                   entries.filter { it.name != "System desktop entry" })

      // A .desktop file under the redirected home's .local/share/applications makes a User desktop
      // entry appear in the next collection.
      val desktopEntry = Files.createDirectories(folder.resolve(".local/share/applications")).resolve("stand-in-ide.desktop")
      Files.writeString(desktopEntry, "[Desktop Entry]\n")
      val customConf = folder.resolve("custom-log.xml")
      // A registered custom log.xml provider, removed again through testDisposable, replaces the
      // default LOG CONF path.
      RiderCustomBackendLogXmlPathProvider.EP_NAME.registerExtension(object : RiderCustomBackendLogXmlPathProvider {
        override fun getBackendLogXmlPath() = customConf
      }, testDisposable)
      // without a project, the first open project's backend is asked
      val withoutProject = provider.collectPaths(null)
      assertTrue(withoutProject.contains(SpecialPathEntry("LOG CONF backend", customConf.toString(), SpecialPathEntry.Kind.File)))
      assertTrue(withoutProject.contains(SpecialPathEntry("User desktop entry", desktopEntry.toString(), SpecialPathEntry.Kind.File)))
    } finally {
      // Restores the original home even when an assertion fails, because user.home is a property
      // of the whole JVM.
      System.setProperty("user.home", home)
    }
  }

  @Test
  fun theTitleShowsTheBackendPidOnlyWhenActive() {
    val provider = SimpleTitleInfoProvider.EP_NAME.extensionList.single()
    // The pid part of the title is inactive by default. The registry key below turns it on.
    assertFalse(provider.isActive(project))
    Registry.get("rider.window.title.always.show.backend.pid").setValue(true)
    try {
      assertTrue(provider.isActive(project))
      // The value is this JVM's process id in square brackets. It is the same for the open project
      // and for the default project.
      assertEquals("[${ProcessHandle.current().pid()}]", provider.getValue(project))
      assertEquals("[${ProcessHandle.current().pid()}]", provider.getValue(ProjectManager.getInstance().defaultProject))
    } finally {
      // Resets the key in finally so a failure does not leave the title provider active for other
      // tests.
      Registry.get("rider.window.title.always.show.backend.pid").setValue(false)
    }
  }

  @Test
  fun feedbackTellsTheBackendRuntimeOrThatTheBackendIsUnavailable() {
    val provider = FeedbackDescriptionProvider.EP.extensionList.single()
    // With a project open, the description is exactly the backend's runtime string. getDescription
    // suspends, so runBlocking is needed.
    assertEquals(backend.runtime, runBlocking { provider.getDescription(project) })
    StandInHost.closeProject(project)
    // With the project closed and null passed, the provider falls back to a fixed unavailable
    // text.
    assertEquals(".NET (backend unavailable)", runBlocking { provider.getDescription(null) })
    // Reopens a project on the same folder and stores it back, so the fixture and the backend
    // getter have a live project afterwards.
    project = StandInHost.openProject(folder)
  }

  @Test
  fun debugLogCategoriesReachTheBackend() {
    val configuration = LogLevelConfigurationManager.getInstance()
    configuration.setCategories(listOf(LogCategory("#com.example.a"), LogCategory("#com.example.b")))
    // The startup activity sends the first categories. The backend receives them asynchronously,
    // so waitFor polls until its list matches, in order.
    runBlocking { LogDebugCategorySynchronizerActivity().execute(project) }
    waitFor("the categories") { backend.traceCategories == listOf("#com.example.a", "#com.example.b") }

    configuration.setCategories(listOf(LogCategory("#com.example.c")))
    // After a settings change the service must be told explicitly. The backend's list is replaced
    // rather than added to, so only c remains.
    LogDebugCategorySynchronizerService.getInstance().onCategoriesChanged()
    waitFor("the changed categories") { backend.traceCategories == listOf("#com.example.c") }

    configuration.setCategories(emptyList())
    // An empty configuration must clear the backend's list as well, not leave the last categories
    // behind.
    LogDebugCategorySynchronizerService.getInstance().onCategoriesChanged()
    waitFor("no categories") { backend.traceCategories.isEmpty() }
  }
}
