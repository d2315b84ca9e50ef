/*
 * Base class for the diagnostics tests. Before each test it points the host's system and config
 * paths into the test folder and records how many host events already exist, so that `events`
 * lists only this test's events. After each test it clears all four host properties and both
 * dialog hooks. waitFor and waitForEvent poll, and answerDialogs installs the hook that answers
 * the dialogs a test triggers.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import java.awt.Component
import java.awt.Container

/** A project in the stand-in host, with the host's folders and settings in the test's folder. */
abstract class DiagnosticsFixture : HostFixture() {
  /**
   * Also lists the options-file and from-sources properties that subclasses set, so resetHost
   * clears them too.
   */
  private val properties = listOf("standin.system.path", "standin.config.path", "standin.vmoptions.file", "standin.running.from.sources")
  private var firstEvent = 0

  @BeforeEach
  fun useTestFolders() {
    System.setProperty("standin.system.path", folder.resolve("system").toString())
    System.setProperty("standin.config.path", folder.resolve("config").toString())
    // Events before this index belong to earlier tests.
    firstEvent = StandInHost.events.size
  }

  @AfterEach
  fun resetHost() {
    properties.forEach(System::clearProperty)
    DialogWrapper.testHook = null
    Messages.testAnswer = null
  }

  /** The host events since the test started. */
  val events: List<String> get() = synchronized(StandInHost.events) { StandInHost.events.drop(firstEvent) }

  fun waitFor(what: String, condition: () -> Boolean) {
    // Polls every 20 ms for up to 30 s, then fails with a message that includes this test's
    // events.
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "Timed out waiting for $what; events: $events" }
      Thread.sleep(20)
    }
  }

  fun waitForEvent(prefix: String): String {
    waitFor(prefix) { events.any { it.startsWith(prefix) } }
    // Returns the first event of this test with the prefix, which may be older than the one
    // awaited.
    return events.first { it.startsWith(prefix) }
  }

  /** The dialogs shown next are answered by [answer], given the dialog. */
  fun answerDialogs(answer: (DialogWrapper) -> Boolean) {
    // Maps the answer to OK or CANCEL exit codes. The hook stays in place until resetHost clears
    // it.
    DialogWrapper.testHook = { if (answer(it)) DialogWrapper.OK_EXIT_CODE else DialogWrapper.CANCEL_EXIT_CODE }
  }
}

/**
 * Pre-order walk: the component itself first, then each child container's subtree.
 */
fun Component.descendants(): List<Component> = listOf(this) + (this as? Container)?.components.orEmpty().flatMap { it.descendants() }

inline fun <reified T : Component> Component.findAll(): List<T> = descendants().filterIsInstance<T>()
