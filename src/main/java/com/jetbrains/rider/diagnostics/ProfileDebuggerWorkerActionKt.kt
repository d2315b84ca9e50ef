@file:JvmName("ProfileDebuggerWorkerActionKt")

package com.jetbrains.rider.diagnostics

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.ButtonsGroup
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bind
import com.intellij.util.ui.launchOnShow
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotTraceGlobalTool
import com.jetbrains.rider.services.runWithModalProgress
import com.jetbrains.rider.settings.RdClientDotnetBundle

import kotlin.reflect.KMutableProperty0

import kotlinx.coroutines.Dispatchers

/**
 * The radio group is bound to useGlobalTool: the bundled button stands for false and the global
 * tool button for true.
 */
fun Panel.dotTraceExeSelector(project: Project,
                              globalToolInstalled: AtomicBooleanProperty,
                              useGlobalTool: KMutableProperty0<Boolean>,
                              resetPanel: () -> Unit): ButtonsGroup {
  return buttonsGroup(RdClientDotnetBundle.message("dialog.self.profiling.executable.row")) {
    row {
      val bundled = radioButton(RdClientDotnetBundle.message("dialog.self.profiling.executable.bundled"), false)
      // The installed version is looked up on Dispatchers.Default when the button is shown. This
      // only ever sets the flag to true, so only uninstalling clears it.
      bundled.component.launchOnShow("ShowAvailableDotTraceGlobalTools", Dispatchers.Default) {
        val version = DotTraceGlobalTool.getInstalledVersion()
        if (version != null) {
          globalToolInstalled.set(true)
        }
      }

    }

    twoColumnsRow(
      {
        // Stays disabled until a global tool is detected or installed.
        radioButton(RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool"), true)
          .enabledIf(globalToolInstalled)
      },
      {
        button(RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.install.button")) {
          // installGlobalTool returns a function, and the trailing call runs it inside the
          // cancellable modal progress.
          runWithModalProgress(project, RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.install.modal.title"), true, {}) {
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
