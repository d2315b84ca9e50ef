/*
 * Builds the "Web Browsers" section of the troubleshooting report as plain text. It lists every
 * configured browser with its family, whether it is active and its path, plus Chrome profile and
 * command-line settings, followed by the default-browser policy. Each helper is a StringBuilder
 * extension, so all of them append to the single buffer created in collectInfo.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.GeneralLocalSettings
import com.intellij.ide.browsers.BrowserSpecificSettings
import com.intellij.ide.browsers.DefaultBrowserPolicy
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.ide.browsers.chrome.ChromeSettings
import com.intellij.openapi.project.Project
import com.intellij.troubleshooting.GeneralTroubleInfoCollector

internal class RiderBrowserTroubleInfoCollector : GeneralTroubleInfoCollector {
  /**
   * Looked up lazily, so the manager is first fetched when a report is collected, not when the
   * collector is created.
   */
  private val browserManager: WebBrowserManager by lazy { WebBrowserManager.getInstance() }

  override fun getTitle() = "Web Browsers"

  override fun collectInfo(project: Project): String {
    // Converted to a set once so each browser's active check is a quick lookup.
    val activeBrowsers = browserManager.activeBrowsers.toSet()
    return buildString {
      appendLine()

      secondLevelHeader("Configured browsers")
      // Configured browsers include inactive ones. Activity is shown as a flag rather than used as
      // a filter.
      for (browser in browserManager.browsers) {
        dumpBrowser(browser, activeBrowsers)
      }

      dumpDefaultBrowserSettings(activeBrowsers)
    }
  }

  private fun StringBuilder.secondLevelHeader(text: String) {
    appendLine()
    appendLine("==== $text ====")
  }

  private fun StringBuilder.dumpBrowser(browser: WebBrowser, activeBrowsers: Set<WebBrowser>) {
    // Produces a line such as "- Name (Family: X, IsActive: true, Path: p)", with Chrome details
    // indented on the lines that follow.
    append("- ")
    dumpBrowserCommonInfo(browser, activeBrowsers)
    dumpBrowserSpecificInfo(browser.specificSettings)
  }

  private fun StringBuilder.dumpBrowserCommonInfo(browser: WebBrowser, activeBrowsers: Set<WebBrowser>) {
    append(browser.name)
    append(" (")
    append("Family: ${browser.family}")
    append(", IsActive: ${activeBrowsers.contains(browser)}")
    // A null or empty path leaves out the whole ", Path:" part.
    if (!browser.path.isNullOrEmpty()) {
      append(", Path: ${browser.path}")
    }
    append(")")
    appendLine()
  }

  private fun StringBuilder.dumpBrowserSpecificInfo(settings: BrowserSpecificSettings?) {
    // Only ChromeSettings gets extra lines. Other or null settings add nothing.
    if (settings is ChromeSettings) {
      appendLine("    Use custom profile folder: ${settings.isUseCustomProfile}")
      if (settings.isUseCustomProfile) {
        appendLine("    Custom profile folder: ${settings.userDataDirectoryPath}")
      }
      if (!settings.commandLineOptions.isNullOrEmpty()) {
        appendLine("    Custom CLI options: ${settings.commandLineOptions}")
      }
    }
  }

  private fun StringBuilder.dumpDefaultBrowserSettings(activeBrowsers: Set<WebBrowser>) {
    val policy = browserManager.defaultBrowserPolicy
    val firstActive = browserManager.firstActiveBrowser

    secondLevelHeader("Default browser")
    appendLine("Policy: $policy")

    // Only the ALTERNATIVE and FIRST policies add a detail line. Any other policy prints just the
    // policy name.
    if (policy == DefaultBrowserPolicy.ALTERNATIVE) {
      appendLine("Custom path: ${GeneralLocalSettings.getInstance().browserPath}")
    }
    else if (policy == DefaultBrowserPolicy.FIRST) {
      // With FIRST and no active browser, the section ends after the policy line.
      if (firstActive != null) {
        append("First active: ")
        dumpBrowserCommonInfo(firstActive, activeBrowsers)
      }
    }
  }
}
