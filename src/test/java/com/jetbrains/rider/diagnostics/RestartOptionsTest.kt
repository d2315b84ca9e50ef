/*
 * Tests the actions that change backend VM options and offer a restart.
 * RestartIdeWithAutoBackendProfiling writes the snapshot kind chosen in its dialog as a VM option
 * and requests a restart, or removes the option when no kind is chosen. With no options file, or
 * when running from sources, it instead posts a notification listing the options to add.
 * SwitchGCServerAction writes its option and restarts only when the message is answered Yes.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.diagnostic.VMOptions
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.ui.Messages
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotTraceGlobalTool
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JComboBox

class RestartOptionsTest : DiagnosticsFixture() {
  /**
   * The VM option whose value is the chosen snapshot kind's name.
   */
  private val snapshotOption = "rider.backend.jet.run.with.snapshot"

  /**
   * Answers the next dialog by setting its only combo box to kind, where null means off, and
   * confirming.
   */
  private fun chooseKind(kind: SnapshotKind?) = answerDialogs { dialog ->
    dialog.contentPanel!!.findAll<JComboBox<*>>().single().selectedItem = kind
    true
  }

  @Test
  fun autoProfilingSetsTheVmOptionAndRestarts() {
    chooseKind(SnapshotKind.Timeline)
    StandInHost.performAction(project, "RestartIdeWithAutoBackendProfiling")
    assertEquals("Timeline", VMOptions.readProperty(snapshotOption))
    assertTrue(events.contains("Restart requested"))
  }

  @Test
  fun disablingRemovesTheVmOptionWithoutRestart() {
    // Choosing no kind removes only the snapshot option; "other" survives, and no restart is
    // requested.
    VMOptions.setProperty(snapshotOption, "Sampling")
    VMOptions.setProperty("other", "kept")
    chooseKind(null)
    StandInHost.performAction(project, "RestartIdeWithAutoBackendProfiling")
    assertNull(VMOptions.readProperty(snapshotOption))
    assertEquals("kept", VMOptions.readProperty("other"))
    assertFalse(events.contains("Restart requested"))
  }

  @Test
  fun withoutAnOptionsFileTheOptionsToAddAreNotified() {
    // An empty options-file path makes the action post the option to add in a notification instead
    // of writing it; no restart follows.
    System.setProperty("standin.vmoptions.file", "")
    chooseKind(SnapshotKind.Sampling)
    StandInHost.performAction(project, "RestartIdeWithAutoBackendProfiling")
    assertTrue(events.contains("Notification information [DotnetSelfProfiling] Auto attach profiling: Add these options: -D$snapshotOption=Sampling (${project.name})"), events.toString())
    assertFalse(events.contains("Restart requested"))
  }

  @Test
  fun fromSourcesTheGlobalToolIsInstalledAndItsFlagNotified() {
    // From sources, the notification also carries the global-tool flag. The tool is installed in
    // the background, which is why the test waits for it, and no options file is created.
    System.setProperty("standin.running.from.sources", "true")
    chooseKind(SnapshotKind.Tracing)
    StandInHost.performAction(project, "RestartIdeWithAutoBackendProfiling")
    assertTrue(events.any { it.endsWith("Add these options: -D$snapshotOption=Tracing -Drider.backend.jet.profiler.use.global=true (${project.name})") }, events.toString())
    waitFor("the global tool") { DotTraceGlobalTool.getExecutable() != null }
    assertFalse(Files.exists(VMOptions.getUserOptionsFile()!!))
  }

  @Test
  fun switchingServerGcWritesTheOptionAndRestartsOnlyOnYes() {
    // Answering No writes nothing and requests no restart.
    Messages.testAnswer = { Messages.NO }
    StandInHost.performAction(project, "SwitchGCServerAction")
    assertNull(VMOptions.readProperty("rider.backend.gcserver"))
    assertFalse(events.contains("Restart requested"))

    // With the property absent, the message offers to disable server GC, and Yes writes "false"
    // and restarts.
    Messages.testAnswer = { message ->
      assertEquals("You need to restart the IDE to disable server GC on the backend", message)
      Messages.YES
    }
    StandInHost.performAction(project, "SwitchGCServerAction")
    assertEquals("false", VMOptions.readProperty("rider.backend.gcserver"))
    assertTrue(events.contains("Restart requested"))
  }
}
