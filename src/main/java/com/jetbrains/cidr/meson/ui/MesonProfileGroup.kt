/*
 * Profile group for Meson run configurations. Meson has no profiles, so the group offers an empty
 * list and no selection, and it rejects selection attempts. It links to MesonConfigurable's
 * settings page by its ID.
 */
package com.jetbrains.cidr.meson.ui

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.execution.build.MesonBuildTarget

/**
 *
 * Meson 不支持 profile，因此不返回任何 profile
 */
class MesonProfileGroup : CLionProfileGroup {

    override val id: String = "meson"

    override val name: String = MesonBundle.message("meson")

    override val configurableId: String = MesonConfigurable.ID

    override val configurableLabel: String = MesonBundle.message("meson.settings")

    override fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile> {
        return emptyList()
    }

    override fun getSelectedProfile(project: Project): CLionProfile? {
        return null
    }

    /**
     * Always throws IllegalStateException; the Nothing return type tells callers it never returns
     * normally.
     */
    override fun setSelectedProfile(profileId: String, project: Project): Nothing {
        error("Meson does not support profiles!")    }

    /**
     * True only for a compound run configuration whose build target is a MesonBuildTarget. Other
     * types or a null configuration give false.
     */
    override fun isApplicable(runConfiguration: RunConfiguration?, project: Project): Boolean {
        //当前的构建目标 是MesonBuildTarget的时候 才能继续
        return (runConfiguration as? CidrCompoundRunConfiguration)?.buildTarget is MesonBuildTarget
    }

}
