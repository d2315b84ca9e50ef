// Stand-in for the C/C++ IDE (host): a group of build profiles a run configuration may build with
// (plugin.xml's `clion.profileGroup`): the run configurations it applies to, its profiles, the
// one selected, and the settings page where they are edited.
package com.intellij.clion.profiles

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface CLionProfile {
    val id: String
    val name: String
}

interface CLionProfileGroup {
    val id: String
    val name: String
    val configurableId: String
    val configurableLabel: String

    fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile>
    fun getSelectedProfile(project: Project): CLionProfile?
    fun setSelectedProfile(profileId: String, project: Project)
    fun isApplicable(runConfiguration: RunConfiguration?, project: Project): Boolean

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<CLionProfileGroup>("com.intellij.clion.profileGroup")

        /** The group whose profiles [runConfiguration] builds with; null when none applies. */
        @JvmStatic
        fun forRunConfiguration(runConfiguration: RunConfiguration, project: Project): CLionProfileGroup? =
            EP_NAME.extensionList.firstOrNull { it.isApplicable(runConfiguration, project) }
    }
}
