/*
 * Offers an action that flips the backend's server GC setting and restarts the IDE once the user
 * confirms. The target state and the menu label are computed once, in the companion object, from
 * NetCoreUtil.useServerGC when the class loads. update shows that label. actionPerformed asks a
 * yes/no question and calls switchGc only on YES, and switchGc writes the setting and then
 * restarts.
 */
package com.jetbrains.rider.runtime

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.rider.environment.local.NetCoreUtil
import com.jetbrains.rider.settings.RdClientDotnetBundle.message

/**
 * An action that switches [NetCoreUtil.getUseServerGC].
 */
class SwitchGCServerAction : AnAction(), DumbAware {
  companion object {
    /**
     * Read once per class load and never refreshed, so the label and dialog text stay fixed until
     * the IDE restarts.
     */
    private val newServerGcState = !NetCoreUtil.useServerGC

    @NlsSafe
    private val tooltip = if (newServerGcState)
      message("action.enable.server.gc.on.backend.text") else
      message("action.disable.server.gc.on.backend.text")

    private fun switchGc() {
      // The setting is written before the restart so that the restarted process picks up the new
      // value.
      NetCoreUtil.setUseServerGc(newServerGcState)
      val application = ApplicationManager.getApplication()
      (application as ApplicationEx).restart(true)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val title = message("dialog.title.restart.required")
    val message = if (newServerGcState)
      message("dialog.message.you.need.to.restart.ide.to.enable.server.gc.on.backend") else
      message("dialog.message.you.need.to.restart.ide.to.disable.server.gc.on.backend")

    val yes = message("button.switch.restart")
    val no = message("button.cancel")

    val result = Messages.showYesNoDialog(message, title, yes, no, Messages.getQuestionIcon())
    if (result == Messages.YES) {
      switchGc()
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = true
    e.presentation.text = tooltip
  }
}
