/*
 * Builds Rider settings dialogs, and every overload hands RiderSettingsDialog a
 * SettingsViewModelHost fetched for the project, or for the default project when none is given.
 * The overload that takes groups prunes the configurable tree while a settings layer is selected.
 * filter walks composites recursively, keeps the leaves that the leaf filter accepts and rebuilds
 * surviving composites as anonymous groups. getOrCreateGroup then turns each top-level survivor
 * into a ConfigurableGroup. The overload that takes a parent component hands off to the platform
 * factory when no Apply button is requested.
 */
package com.jetbrains.rider.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import java.awt.Component
import java.awt.Window
import javax.swing.JComponent
import javax.swing.SwingUtilities

class RiderSettingsDialogFactory : SettingsDialogFactory() {
    override fun create(
        project: Project?,
        key: String,
        configurable: Configurable,
        showApplyButton: Boolean,
        showResetButton: Boolean
    ): DialogWrapper {
        // A null project falls back to the default project, so getOrCreate always receives a
        // non-null project.
        val viewModelHost = SettingsViewModelHost.getOrCreate(project ?: ProjectManager.getInstance().defaultProject)
        return RiderSettingsDialog(
            project,
            key,
            configurable,
            showApplyButton,
            showResetButton,
            viewModelHost
        )
    }

    override fun create(
        project: Project,
        groups: List<ConfigurableGroup>,
        configurable: Configurable?,
        filter: String?
    ): DialogWrapper {
        val viewModelHost = SettingsViewModelHost.getOrCreate(project)

        // Pages are only filtered while a specific settings layer is selected
        val shouldFilter = viewModelHost.layer != null
        // For the ".editorconfig" layer, leaves are passed through filterConfigurableFromReSharper
        // with "EditorConfig". For any other layer, a leaf is kept unchanged only if
        // checkIsConfigurableFromReSharper accepts it.
        val leafFilter: (Configurable) -> Configurable? = if (viewModelHost.layer?.displayName == ".editorconfig") {
            { c -> filterConfigurableFromReSharper(c, "EditorConfig") }
        } else {
            { c -> if (checkIsConfigurableFromReSharper(c)) c else null }
        }
        val filteredGroups = filterConfigurableGroup(shouldFilter, groups, leafFilter)

        // The cookie holds the project only while the RiderSettingsDialog constructor runs and is
        // reset to null right after it returns.
        RiderSettingsDialogFactoryCookie.project = project
        val dialog = RiderSettingsDialog(project, filteredGroups, configurable, filter, viewModelHost)
        RiderSettingsDialogFactoryCookie.project = null
        return dialog
    }

    override fun create(
        parent: Component,
        key: String,
        configurable: Configurable,
        showApplyButton: Boolean,
        showResetButton: Boolean
    ): DialogWrapper {
        // Without an Apply button the platform's own dialog is built, and no view model host is
        // created.
        if (!showApplyButton) {
            return super.create(parent, key, configurable, showApplyButton, showResetButton)
        }
        // The project is taken from the frame helper of the window that contains parent. If there
        // is no window ancestor, or the window is not a project frame, the default project is
        // used.
        val project = (SwingUtilities.getAncestorOfClass(Window::class.java, parent) as? Window)?.let {
            ProjectFrameHelper.getFrameHelper(it)?.project
        } ?: ProjectManager.getInstance().defaultProject
        val viewModelHost = SettingsViewModelHost.getOrCreate(project)
        return RiderSettingsDialog(parent, key, configurable, showApplyButton, showResetButton, viewModelHost)
    }

    private fun filterConfigurableGroup(
        shouldFilter: Boolean,
        groups: List<ConfigurableGroup>,
        leafFilter: (Configurable) -> Configurable?
    ): List<ConfigurableGroup> {
        // With no layer selected, the incoming list is returned as is, unfiltered.
        if (!shouldFilter) {
            return groups
        }
        val filteredGroups = mutableListOf<ConfigurableGroup>()
        groups.forEach {
            // During filtering, any group that is not also a Configurable is dropped.
            if (it is Configurable) {
                val group = filter(it, leafFilter)
                if (group != null) {
                    val wrappedGrouped = getOrCreateGroup(group)
                    filteredGroups.add(wrappedGrouped)
                }
            }
        }
        return filteredGroups
    }

    /**
     * Returns null when nothing survives. Example: a composite with children A (accepted) and B
     * (rejected) becomes a wrapper containing only A. A composite with no accepted children falls
     * through to leafFilter on itself, so it survives only as a leaf.
     */
    fun filter(source: Configurable, leafFilter: (Configurable) -> Configurable?) : Configurable? {
        if (source is Configurable.Composite) {
            val configurables = mutableListOf<Configurable>()
            for (configurable in source.configurables) {
                filter(configurable, leafFilter)?.let {
                    configurables.add(it)
                }
            }
            // The wrapper never reports modifications and its apply does nothing. Its own page
            // content comes from the source composite.
            if (configurables.any()) return object : ConfigurableGroup, Configurable {
                override fun getConfigurables(): Array<out Configurable> {
                    return configurables.toTypedArray()
                }

                override fun getDisplayName(): String {
                    return source.displayName
                }

                override fun apply() {
                }

                override fun isModified(): Boolean {
                    return false
                }

                override fun createComponent(): JComponent? {
                    // The component is built only if the leaf filter accepts the composite itself,
                    // and it is built from source rather than from the filter's result.
                    if (leafFilter(source) != null)
                        return source.createComponent()
                    return null
                }
            }
        }
        return leafFilter(source)
    }

    /**
     * Configurables that are already groups, including the wrappers built by filter, pass through
     * untouched. Any other configurable becomes a one-item group named after it.
     */
    fun getOrCreateGroup(source: Configurable): ConfigurableGroup {
        if (source is ConfigurableGroup) {
            return source
        }
        return object : ConfigurableGroup {
            override fun getDisplayName(): String {
                return source.displayName
            }

            override fun getConfigurables(): Array<out Configurable> {
                return arrayOf(source)
            }
        }
    }
}
