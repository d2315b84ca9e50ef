/*
 * Lets the user set or clear the arguments used for self-profiling the debugger worker, through a
 * modal dialog. The dialog starts from DebuggerWorkerProfilingState.currentArgs, binds its fields
 * to the dialog's controls and writes a new ProfilerArgs back only when the user confirms. In
 * source or dev builds, dotTraceExeSelector adds a choice between the bundled executable and the
 * dotTrace global tool. That choice is driven by a shared AtomicBooleanProperty: a background
 * check sets it once the tool is found, and it controls which buttons are enabled or visible.
 */
@file:JvmName("ProfileDebuggerWorkerActionKt")

package com.jetbrains.rider.diagnostics

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.ButtonsGroup
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.launchOnShow
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotTraceGlobalTool
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.services.runWithModalProgress
import com.jetbrains.rider.settings.RdClientDotnetBundle
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.ListCellRenderer
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.Dispatchers

class ProfileDebuggerWorkerAction : AnAction(), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    // Each field is bound to a control through a property reference, so the values are read after
    // show() returns, once the dialog has applied its panel.
    class ProfileDebuggerWorkerDialog(args: ProfilerArgs?, private val event: AnActionEvent, project: Project?) : DialogWrapper(project) {
      var kind = args?.kind
      var additionalArgs = args?.additionalArgs ?: ""
      val globalToolInstalled = AtomicBooleanProperty(false)
      var useGlobalTool = args?.useGlobalTool ?: false

      init {
        title = RdClientDotnetBundle.message("action.ProfileDebuggerWorkerAction.text")
        // DialogWrapper.init() builds the UI by calling createCenterPanel, so the fields above
        // must already be initialised; they are, because they are declared before this block.
        init()
      }

      override fun createCenterPanel(): JComponent {
        val runningFromSources = PluginManagerCore.isRunningFromSources() || AppMode.isRunningFromDevBuild()
        // Declared before being assigned so the reset callback passed to dotTraceExeSelector can
        // capture it; the safe call covers the moment before the panel exists.
        var dialogPanel: DialogPanel? = null
        dialogPanel = panel {
          row(RdClientDotnetBundle.message("dialog.self.profiling.type")) {
            // The leading null entry means profiling is disabled and is shown with the "disabled"
            // label by the renderer below.
            val kinds = listOf(
              null,
              SnapshotKind.Timeline,
              SnapshotKind.Sampling,
              SnapshotKind.Tracing,
              SnapshotKind.Memory
            )
            val renderer = ListCellRenderer<SnapshotKind?> { list, value, index, isSelected, cellHasFocus ->
              if (value == null)
                JLabel(RdClientDotnetBundle.message("dialog.self.profiling.type.disabled"))
              else
                JLabel(value.toString())
            }
            comboBox(kinds, renderer).bindItem(::kind)
          }
          if (runningFromSources) {
            // When the event has no project, the default project is used as the owner of the
            // install and uninstall progress.
            dotTraceExeSelector(event.project ?: ProjectManager.getInstance().defaultProject, globalToolInstalled, ::useGlobalTool) { dialogPanel?.reset() }
          }

          row(RdClientDotnetBundle.message("dialog.self.profiling.args")) {
            textField().bindText(::additionalArgs)
          }

          row {
            label(RdClientDotnetBundle.message("dialog.self.profiling.debuggerWorker.hint"))
          }
        }
        return dialogPanel
      }
    }

    // With no stored args, the dialog opens with kind null, empty extra args and the bundled
    // executable selected.
    val args = DebuggerWorkerProfilingState.currentArgs
    val project = e.project
    val dialog = ProfileDebuggerWorkerDialog(args, e, project)
    dialog.show()
    // On cancel the stored state is left unchanged.
    if (dialog.isOK) {
      val kind = dialog.kind
      // When kind is null, the extra args and the tool choice are dropped and the stored state
      // becomes null.
      DebuggerWorkerProfilingState.currentArgs = if (kind != null) ProfilerArgs(kind, dialog.additionalArgs, dialog.useGlobalTool) else null
    }
  }
}

fun Panel.dotTraceExeSelector(project: Project,
                              globalToolInstalled: AtomicBooleanProperty,
                              useGlobalTool: KMutableProperty0<Boolean>,
                              resetPanel: () -> Unit): ButtonsGroup {
  return buttonsGroup(RdClientDotnetBundle.message("dialog.self.profiling.executable.row")) {
    row {
      // Within the group, the bundled radio carries the value false and the global-tool radio
      // carries true. The group is bound to useGlobalTool.
      val bundled = radioButton(RdClientDotnetBundle.message("dialog.self.profiling.executable.bundled"), false)
      // Runs on Dispatchers.Default each time the radio is shown. It only ever sets the flag to
      // true and never clears it.
      bundled.component.launchOnShow("ShowAvailableDotTraceGlobalTools", Dispatchers.Default) {
        val version = DotTraceGlobalTool.getInstalledVersion()
        if (version != null) {
          globalToolInstalled.set(true)
        }
      }

    }

    twoColumnsRow(
      {
        // Stays disabled until the check above has found an installed version.
        radioButton(RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool"), true)
          .enabledIf(globalToolInstalled)
      },
      {
        button(RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.install.button")) {
          runWithModalProgress(project, RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.install.modal.title"), true, {}) {
            // installGlobalTool returns a function, which is invoked here inside the cancellable
            // modal progress.
            installGlobalTool(globalToolInstalled, useGlobalTool, resetPanel)()
          }
        }.visibleIf(globalToolInstalled.not())

        button(RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.uninstall.button")) {
          runWithModalProgress(project, RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.uninstall.modal.title"), true, {}) {
            uninstallGlobalTool(globalToolInstalled, useGlobalTool, resetPanel)()
          }
        }.visibleIf(globalToolInstalled)
      }
    )
  }.bind(useGlobalTool)
}
