/*
 * Handles an IDE action that asks which profiling snapshot kind the backend should run with, then
 * applies the choice. The local dialog keeps the selection in its kind field, which the combo box
 * is bound to, and actionPerformed reads that field only after the dialog is confirmed. Picking
 * the null entry takes the disableRestartWithAutoProfiling path. Otherwise the kind is stored as a
 * VM option and the IDE restarts; when that cannot be done, a notification shows the system
 * property to pass by hand.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.diagnostic.VMOptions
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotTraceGlobalTool
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.SnapshotKind
import com.jetbrains.rider.protocol.InternalAutoBackendProfilingInfo
import com.jetbrains.rider.settings.RdClientDotnetBundle
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.ListCellRenderer

class RestartIdeWithAutoBackendProfiling : AnAction(), DumbAware {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val runningFromSources = isRunningFromSources()

        class AutoBackendProfilingDialog(project: Project?) : DialogWrapper(project) {
            // Defaults to Sampling, so the combo box opens with that entry selected; null stands
            // for the disabled choice.
            var kind: SnapshotKind? = SnapshotKind.Sampling
            init {
                title = RdClientDotnetBundle.message("action.RestartIdeWithAutoBackendProfiling.text")
                init()
            }

            override fun createCenterPanel(): JComponent {
                return panel {
                    row(RdClientDotnetBundle.message("dialog.self.profiling.type")) {
                        // The leading null entry is rendered with the disabled label, and bindItem
                        // writes the selected entry back into kind when the dialog is applied.
                        comboBox(
                            listOf(null,
                                   SnapshotKind.Timeline,
                                   SnapshotKind.Sampling,
                                   SnapshotKind.Tracing
                            ),
                            ListCellRenderer<SnapshotKind?> { _, value, _, _, _ ->
                                if (value == null) JLabel(RdClientDotnetBundle.message("dialog.self.profiling.type.disabled")) else JLabel(value.toString())
                            }
                        ).bindItem(::kind)
                    }
                }
            }
        }

        val dialog = AutoBackendProfilingDialog(e.project)
        // Cancelling the dialog returns here and changes nothing.
        if (!dialog.showAndGet()) return
        val kind = dialog.kind
        if (kind == null) {
            disableRestartWithAutoProfiling()
        } else {
            if (VMOptions.getUserOptionsFile() == null || runningFromSources) { //could not use VMOptions and restart
                // The enum's name is used, not its rendered label, so choosing Tracing yields -D
                // followed by the property name and =Tracing.
                val kindArg = "-D${InternalAutoBackendProfilingInfo.RIDER_BACKEND_JET_RUN_WITH_SNAPSHOT}=${kind.name}"
                // The install runs on an eternal lifetime, so closing this action does not cancel
                // it. Without a project it runs with no progress indicator. The notification is
                // built at once and does not wait for the install to finish; in this branch it
                // also lists the property for using the global profiler.
                val notificationContent= if(runningFromSources) {Lifetime.Eternal.launch{
                    e.project?.let { project ->
                        withBackgroundProgress(project, RdClientDotnetBundle.message("dialog.self.profiling.executable.global.tool.install.modal.title")) {
                            DotTraceGlobalTool.install()
                        }
                    } ?: DotTraceGlobalTool.install()
                }
                    RdClientDotnetBundle.message("dialog.self.profiling.auto.attach.options2", kindArg,
                                                         "-D${InternalAutoBackendProfilingInfo.RIDER_BACKEND_JET_PROFILER_USE_GLOBAL}=true")} else RdClientDotnetBundle.message("dialog.self.profiling.auto.attach.options", kindArg)
                DotnetSelfProfilingCommon.notificationGroup.createNotification(RdClientDotnetBundle.message("dialog.self.profiling.auto.attach.title"),
                                                          notificationContent,
                                                          NotificationType.INFORMATION)
                    .notify(e.project)
            } else {
                // The property goes into the user VM options file, and the IDE then restarts so
                // the stored value is in effect on the next start.
                VMOptions.setProperty(InternalAutoBackendProfilingInfo.RIDER_BACKEND_JET_RUN_WITH_SNAPSHOT, kind.name)
                (ApplicationManager.getApplication() as ApplicationEx).restart(true)
            }
        }
    }
}
