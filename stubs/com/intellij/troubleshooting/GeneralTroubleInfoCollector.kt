// Stand-in for the IDE platform (host): a section of the troubleshooting information the IDE
// collects for a project; plug-ins add theirs through the extension point.
package com.intellij.troubleshooting

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface GeneralTroubleInfoCollector {
    fun getTitle(): String
    fun collectInfo(project: Project): String

    companion object {
        val EP_SETTINGS = ExtensionPointName.create<GeneralTroubleInfoCollector>("com.intellij.generalTroubleInfoCollector")
    }
}
