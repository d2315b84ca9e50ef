/*
 * Tests the .NET self-profiling actions against the test JVM's own process. Starting a session
 * through its dialog registers a Stop action, keyed by pid, in the
 * ProfileRiderInternalDotnetProcess group. Stopping the session, or closing the project, saves a
 * snapshot that a notification announces, and the Stop action is then removed. Other tests cover
 * the debugger-worker profiling state, the install and uninstall selector for the global tool,
 * dialogs opened with no project, and the fixed-kind backend profiling actions. Tests wait for
 * events because sessions end asynchronously.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotTraceGlobalTool
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfilerRunner
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JRadioButton
import javax.swing.JTextField

class SelfProfilingTest : DiagnosticsFixture() {
  /**
   * The pid of the test JVM; the stop action's id ends with it.
   */
  private val pid = ProcessHandle.current().pid()
  private val group get() = ActionManager.getInstance().getAction("ProfileRiderInternalDotnetProcess") as DefaultActionGroup

  /**
   * Waits for the saved-snapshot notification and cuts the file path from between "saved to " and
   * " (".
   */
  private fun savedSnapshot(): File = File(waitForEvent("Notification information [DotnetSelfProfiling] Snapshot saved").substringAfter("saved to ").substringBefore(" ("))

  /**
   * Sets the first combo box to kind and the single text field to args, passes each radio button
   * to choose, then confirms.
   */
  private fun answerSelfProfilingDialog(kind: SnapshotKind, args: String, choose: (JRadioButton) -> Unit = {}) = answerDialogs { dialog ->
    val panel = dialog.contentPanel!!
    panel.findAll<JComboBox<*>>().first().selectedItem = kind
    panel.findAll<JTextField>().single().text = args
    panel.findAll<JRadioButton>().forEach(choose)
    true
  }

  @Test
  fun selfProfilingRunsUntilTheStopActionInTheGroupIsPerformed() {
    answerSelfProfilingDialog(SnapshotKind.Timeline, "--interval-ms=50")
    // performAction returns a status line such as "Performed …" or "Action … is disabled".
    assertEquals("Performed StartDotnetSelfProfilingAction", StandInHost.performAction(project, "StartDotnetSelfProfilingAction"))

    // The stop action is registered asynchronously, so the test polls the group's children for its
    // id.
    val stopId = "StopDotnetSelfProfilingAction$pid"
    waitFor("the stop action") { group.getChildActionsOrStubs().any { ActionManager.getInstance().getId(it) == stopId } }
    assertEquals("Stop .NET Self Profiling of Backend ($pid)", ActionManager.getInstance().getAction(stopId)!!.templateText)
    // the one process is busy, so there is nothing left to start
    assertEquals("Action StartDotnetSelfProfilingAction is disabled", StandInHost.performAction(project, "StartDotnetSelfProfilingAction"))

    StandInHost.performAction(project, stopId)
    val snapshot = savedSnapshot()
    // The snapshot starts with its kind and pid headers.
    assertTrue(snapshot.readText().startsWith("snapshot: Timeline\npid: $pid\n"), snapshot.readText())
    assertTrue(snapshot.readText().contains("\n  thread "))
    // After the snapshot is saved, the stop action is unregistered and the group keeps no Stop
    // entry.
    waitFor("the stop action to go") { ActionManager.getInstance().getAction(stopId) == null }
    assertTrue(group.getChildActionsOrStubs().none { it.templateText?.startsWith("Stop") == true })
  }

  @Test
  fun aProfilerThatFailsIsReportedAndLeavesTheProcessFree() {
    // An unknown option makes the profiler fail. The result is an error notification, no snapshot
    // and no stop action, and the process becomes free for a new session.
    answerSelfProfilingDialog(SnapshotKind.Sampling, "--no-such-option")
    StandInHost.performAction(project, "StartDotnetSelfProfilingAction")
    waitForEvent("Notification error [DotnetSelfProfiling] Snapshot failed")
    assertTrue(events.none { it.contains("Snapshot saved") })
    waitFor("the process to be free") { !DotnetSelfProfilerRunner.isUnderProfiling(pid) }
    assertNull(ActionManager.getInstance().getAction("StopDotnetSelfProfilingAction$pid"))
  }

  @Test
  fun closingTheProjectEndsTheSessionWithASnapshot() {
    answerSelfProfilingDialog(SnapshotKind.Memory, "")
    StandInHost.performAction(project, "StartDotnetSelfProfilingAction")
    waitFor("the stop action") { ActionManager.getInstance().getAction("StopDotnetSelfProfilingAction$pid") != null }
    // Closing the project ends the memory session with a snapshot whose text has a VmRSS line.
    StandInHost.closeProject(project)
    assertTrue(savedSnapshot().readText().contains("\nVmRSS:"))
    // Reopens the folder as a new project and assigns it back to project.
    project = StandInHost.openProject(folder)
  }

  @Test
  fun debuggerWorkerProfilingIsSetByTheDialogAndClearedWhenDisabled() {
    // currentArgs is global state, so it is cleared first.
    DebuggerWorkerProfilingState.currentArgs = null
    answerDialogs { dialog ->
      dialog.contentPanel!!.findAll<JComboBox<*>>().single().selectedItem = SnapshotKind.Tracing
      dialog.contentPanel!!.findAll<JTextField>().single().text = "--interval-ms=10"
      true
    }
    StandInHost.performAction(project, "ProfileDebuggerWorkerAction")
    // The dialog's kind and text field are stored as ProfilerArgs.
    assertEquals(ProfilerArgs(SnapshotKind.Tracing, "--interval-ms=10", false), DebuggerWorkerProfilingState.currentArgs)

    // Cancelling, even with the combo set to null, keeps the stored arguments.
    answerDialogs { dialog -> dialog.contentPanel!!.findAll<JComboBox<*>>().single().selectedItem = null; false }
    StandInHost.performAction(project, "ProfileDebuggerWorkerAction")
    assertEquals(SnapshotKind.Tracing, DebuggerWorkerProfilingState.currentArgs?.kind, "cancel keeps the arguments")

    // Confirming a null kind clears the arguments; the dialog first shows the stored kind.
    answerDialogs { dialog ->
      val combo = dialog.contentPanel!!.findAll<JComboBox<*>>().single()
      assertEquals(SnapshotKind.Tracing, combo.selectedItem, "the dialog opens with the current arguments")
      combo.selectedItem = null
      true
    }
    StandInHost.performAction(project, "ProfileDebuggerWorkerAction")
    assertNull(DebuggerWorkerProfilingState.currentArgs)
  }

  @Test
  fun theToolSelectorInstallsAndUninstallsTheGlobalTool() {
    // The selector is bound to the installed flag and to useGlobalTool, and its reset callback is
    // counted.
    val installed = AtomicBooleanProperty(false)
    val choice = object { var useGlobalTool = false }
    var resets = 0
    val panel = panel { dotTraceExeSelector(project, installed, choice::useGlobalTool) { resets++ } }
    val buttons = panel.findAll<JButton>()
    // The second radio button is the global tool's; it stays disabled until the tool is installed.
    val globalRadio = panel.findAll<JRadioButton>()[1]
    assertFalse(globalRadio.isEnabled)

    // Install sets both flags, calls the reset callback once, and leaves an executable reporting
    // version 1.0.0.
    buttons.single { it.text == "Install" }.doClick()
    assertTrue(installed.get() && choice.useGlobalTool)
    assertEquals(1, resets)
    assertTrue(DotTraceGlobalTool.getExecutable() != null)
    assertEquals("1.0.0", runBlocking { DotTraceGlobalTool.getInstalledVersion() })
    flushEventThread()
    // After the event-thread flush, the radio is enabled, and the first button is hidden while the
    // second is shown.
    assertTrue(globalRadio.isEnabled && !buttons[0].isVisible && buttons[1].isVisible)

    // Uninstall clears both flags and removes the executable and its version.
    buttons.single { it.text == "Uninstall" }.doClick()
    assertFalse(installed.get() || choice.useGlobalTool)
    assertNull(DotTraceGlobalTool.getExecutable())
    assertNull(runBlocking { DotTraceGlobalTool.getInstalledVersion() })
  }

  @Test
  fun fromSourcesTheDialogFindsTheInstalledGlobalToolAndProfilesWithIt() {
    System.setProperty("standin.running.from.sources", "true")
    // Installs the global tool first, so the dialog can find it and enable its radio button.
    runBlocking { DotTraceGlobalTool.install() }
    answerSelfProfilingDialog(SnapshotKind.Sampling, "") { radio ->
      if (radio.text == "Global tool") {
        waitFor("the installed tool to be found") { radio.isEnabled }
        radio.isSelected = true
      }
    }
    StandInHost.performAction(project, "StartDotnetSelfProfilingAction")
    waitFor("the stop action") { ActionManager.getInstance().getAction("StopDotnetSelfProfilingAction$pid") != null }
    // the bundled profiler is gone, so only the global tool can write the snapshot
    System.setProperty("standin.home.path", folder.resolve("no-home").toString())
    // The home-path override is cleared even when the stop or the assert fails.
    try {
      StandInHost.performAction(project, "StopDotnetSelfProfilingAction$pid")
      assertTrue(savedSnapshot().readText().startsWith("snapshot: Sampling"))
    } finally {
      System.clearProperty("standin.home.path")
    }
  }

  @Test
  fun fromSourcesTheDialogsOpenWithNoProject() {
    System.setProperty("standin.running.from.sources", "true")
    val shown = mutableListOf<List<String>>()
    // Records each dialog's radio labels and cancels it.
    answerDialogs { dialog -> shown += dialog.contentPanel!!.findAll<JRadioButton>().map { it.text }; false }
    try {
      for (id in listOf("StartDotnetSelfProfilingAction", "ProfileDebuggerWorkerAction")) {
        // Performs each action with a data context that returns null for every key, so no project
        // is available.
        ActionManager.getInstance().getAction(id)!!.actionPerformed(AnActionEvent(DataContext { null }, Presentation(), "StandInHost"))
      }
    } finally {
      System.clearProperty("standin.running.from.sources")
    }
    // Both dialogs offer the Bundled and Global tool choices.
    assertEquals(List(2) { listOf("Bundled", "Global tool") }, shown)
  }

  @Test
  fun backendProfilingActionsProfileTheBackendOfTheirKind() {
    assertEquals("Backend Profile Sampling", ActionManager.getInstance().getAction("RiderStartSamplingAction")!!.templateText)
    StandInHost.performAction(project, "RiderStartSamplingAction")
    waitFor("the stop action") { group.getChildActionsOrStubs().contains(ActionManager.getInstance().getAction("RiderStopProfiling")) }
    // a second start, shown before the first claimed the backend, fails and leaves the first session's stop action
    val logged = Logger.lines.size
    // A data context that supplies only the project, used to start a second session while the
    // first is running.
    ActionManager.getInstance().getAction("RiderStartTimelineAction")!!.actionPerformed(AnActionEvent(DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }, Presentation(), "StandInHost"))
    waitFor("the second start to fail") { synchronized(Logger.lines) { Logger.lines.drop(logged) }.any { "being profiled already" in it } }
    assertEquals("Performed RiderStopProfiling", StandInHost.performAction(project, "RiderStopProfiling"))
    assertTrue(savedSnapshot().readText().startsWith("snapshot: Sampling"))
    waitFor("the stop action to go") { ActionManager.getInstance().getAction("RiderStopProfiling") == null }
    // Once the session stops, no RiderStopProfilingAction remains in the group.
    assertTrue(group.getChildActionsOrStubs().none { it is RiderStopProfilingAction })

    // The memory snapshot is taken without a stop action, and its file path contains "-memory-".
    val before = events.size
    StandInHost.performAction(project, "RiderTakeMemorySnapshotAction")
    assertNull(ActionManager.getInstance().getAction("RiderStopProfiling"), "a memory snapshot needs no stop")
    waitFor("the memory snapshot") { events.drop(before).any { it.contains("Snapshot saved") } }
    assertTrue(events.drop(before).first { it.contains("Snapshot saved") }.contains("-memory-"))
  }
}
