package com.jetbrains.rust.terminal.backend

import com.intellij.openapi.application.EDT
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.jetbrains.rust.terminal.shared.RsNextestPromotionRemoteApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens the settings dialog of the project the promotion was shown in, if it is still open. */
class RsNextestPromotionRemoteApiImpl : RsNextestPromotionRemoteApi {
    override suspend fun openSettings(projectId: ProjectId) {
        val project = projectId.findProjectOrNull() ?: return
        withContext(Dispatchers.EDT) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, null as Configurable?)
        }
    }
}
