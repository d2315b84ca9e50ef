// Stand-in for the IDE platform (host): the host's way of opening the settings dialog. The settings
// tree is one group, itself a page, holding the pages plugin.xml declares (applicationConfigurable,
// projectConfigurable: instance, id, displayName, parentId) and those added while running; the
// dialog comes from SettingsDialogFactory.
package com.intellij.ide.actions

import com.intellij.ide.plugins.StandInHost
import com.intellij.ide.plugins.instantiate
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.Project
import javax.swing.JComponent

open class ShowSettingsUtilImpl : ShowSettingsUtil() {
    override fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup) {
        SettingsDialogFactory.getInstance().create(project, groups.toList(), null, null).show()
    }

    override fun showSettingsDialog(project: Project, toSelect: Configurable?) {
        SettingsDialogFactory.getInstance().create(project, getConfigurableGroups(project, true), toSelect, null).show()
    }

    companion object {
        const val APPLICATION_CONFIGURABLE = "com.intellij.applicationConfigurable"
        const val PROJECT_CONFIGURABLE = "com.intellij.projectConfigurable"

        /** The settings tree of [project]: its pages, and the application's too [withIdeSettings]. */
        @JvmStatic
        fun getConfigurableGroups(project: Project, withIdeSettings: Boolean): List<ConfigurableGroup> {
            val points = if (withIdeSettings) listOf(APPLICATION_CONFIGURABLE, PROJECT_CONFIGURABLE) else listOf(PROJECT_CONFIGURABLE)
            val declared = points.flatMap { StandInHost.declaredExtensions(it) }.map { extension ->
                val attributes = extension.attributes
                // The platform also accepts a page declared by a provider class; such a
                // declaration has neither attribute here, so getValue throws.
                val className = attributes["instance"] ?: attributes.getValue("implementation")
                val wrapper = ConfigurableWrapper(attributes["id"] ?: className, attributes["displayName"]) {
                    instantiate(Class.forName(className), project) as UnnamedConfigurable
                }
                attributes["parentId"] to wrapper
            }
            val byId = declared.associate { it.second.id to it.second }
            val top = mutableListOf<Configurable>()
            for ((parentId, wrapper) in declared) {
                // Only ids declared in plugin.xml are looked up, so a parentId naming a platform
                // group such as tools finds nothing and the page sits at the top level, where the
                // platform would nest it under that group.
                byId[parentId]?.children?.add(wrapper) ?: top.add(wrapper)
            }
            points.forEach { top.addAll(StandInHost.addedExtensions<Configurable>(it)) }
            return listOf(object : ConfigurableGroup, Configurable {
                override fun getDisplayName() = "Settings"
                override fun getConfigurables(): Array<Configurable> = top.toTypedArray()
                override fun createComponent(): JComponent? = null
                override fun isModified() = false
                override fun apply() {}
            })
        }
    }
}
