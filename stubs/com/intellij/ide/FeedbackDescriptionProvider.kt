// Stand-in for the IDE platform (host): text added to a feedback or bug report; plug-ins add
// theirs through the extension point.
package com.intellij.ide

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface FeedbackDescriptionProvider {
    suspend fun getDescription(project: Project?): String?

    companion object {
        val EP = ExtensionPointName.create<FeedbackDescriptionProvider>("com.intellij.feedbackDescriptionProvider")
    }
}
