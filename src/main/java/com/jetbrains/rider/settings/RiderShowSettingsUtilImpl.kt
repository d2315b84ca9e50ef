/*
 * Rider's ShowSettingsUtil opens settings dialogs by page id and makes sure a
 * SettingsViewModelHost exists before delegating to the platform. Exceptions are logged rather
 * than propagated. showSettingsDialogByPageId expands all non-empty configurable groups into a
 * flat page list, picks the first page matching the id and chooses a factory overload depending on
 * whether a parent component was registered. The parent lives in a companion field that
 * withParentComponent sets and that is cleared when the supplied lifetime terminates.
 */
@file:JvmName("RiderShowSettingsUtilImplKt")

package com.jetbrains.rider.settings

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.ui.search.SearchUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.ui.update.UiNotifyConnector
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component

class RiderShowSettingsUtilImpl : ShowSettingsUtilImpl() {
    companion object {
        /**
         * This field is shared by all callers. It is read by showSettingsDialogByPageId to decide
         * whether the dialog is built from a parent component.
         */
        private var parentComponent: Component? = null
        fun withParentComponent(lifetime: Lifetime, parent: Component) {
            parentComponent = parent
            lifetime.onTermination {
                parentComponent = null
            }
        }
        fun findConfigurableByPageId(project: Project?, pageId: String): com.intellij.openapi.options.Configurable? {
            val projectParam = project ?: ProjectManager.getInstance().defaultProject
            // Groups with no configurables are excluded before expansion into the flat page list.
            val configurableGroups = getConfigurableGroups(projectParam, true).filter { it.configurables.isNotEmpty()}.toTypedArray()
            val allPages = SearchUtil.expand(configurableGroups)
            return findConfigurableByName(allPages, pageId)
        }

        fun showSettingsDialogByPageId(project: Project, pageId: String) {
            try {
                val groups = getConfigurableGroups(project, true).filter { it.configurables.isNotEmpty()}.toTypedArray()
                val allPages = SearchUtil.expand(groups)
                val preselectedPage = findConfigurableByName(allPages, pageId)

                val dialog: DialogWrapper
                // There are three cases. A registered parent plus a found page opens the
                // component-based dialog with Apply but no Reset. A found page alone opens the
                // project dialog with that page preselected. No match still opens the project
                // dialog, just with nothing preselected.
                dialog = if (parentComponent != null && preselectedPage != null) {
                    SettingsDialogFactory.getInstance().create(
                        parentComponent!!,
                        "SettingsEditor",
                        preselectedPage,
                        true,
                        false
                    )
                } else if (preselectedPage != null) {
                    SettingsDialogFactory.getInstance().create(project, groups, preselectedPage, null)
                } else {
                    SettingsDialogFactory.getInstance().create(project, groups, null, null)
                }

                if (preselectedPage is RiderCodeStyleConfigurableWrapper) {
                    UiNotifyConnector.doWhenFirstShown(dialog.contentPane) {
                        val tabId = preselectedPage.reSharperPagesMap[pageId]
                        if (tabId != null) {
                            preselectedPage.selectTab(tabId)
                        }
                    }
                }
                dialog.show()
            } catch (e: Exception) {
                LOG.error(e)
            }
        }
        private fun findConfigurableByName(pages: List<Configurable>, nameToSelect: String): Configurable? {
            return pages.firstOrNull {
                val wrapper = it as? ConfigurableWrapper
                nameToSelect.equals(
                    it.displayName,
                    true
                ) || nameToSelect.equals(
                    wrapper?.id,
                    true
                ) || wrapper?.configurable?.isPageWithReSharperId(nameToSelect) == true || it.isPageWithReSharperId(
                    nameToSelect
                )
            }
        }

        private fun UnnamedConfigurable.isPageWithReSharperId(nameToSelect: String) : Boolean {
            val configurable = (this as? IRiderViewModelConfigurable) ?: return false
            return configurable.reSharperPagesId?.any {
                nameToSelect.equals(
                    it,
                    true
                )
            } == true
        }
    }

    override fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup) {
        try {
            // Make sure the settings view model exists before the dialog is shown
            SettingsViewModelHost.getOrCreate(project)

            super.showSettingsDialog(project, *groups)
        }
        catch (e: Exception) {
            LOG.error(e)
        }
    }


    /**
     * A null project falls back to the default project before the page-id lookup.
     */
    fun showSettingsDialog(project: Project?, nameToSelect: String) {
        val projectParam = project ?: ProjectManager.getInstance().defaultProject

        showSettingsDialogByPageId(projectParam, nameToSelect)
    }

    override fun showSettingsDialog(project: Project, toSelect: Configurable?) {
        try {
            // Make sure the settings view model exists before the dialog is shown
            SettingsViewModelHost.getOrCreate(project)

            super.showSettingsDialog(project, toSelect);
        }
        catch (e: Exception) {
            LOG.error(e)
        }
    }


}

/**
 * This file-level logger is shared by the companion helpers and the instance overrides.
 */
internal val LOG = Logger.getInstance(RiderShowSettingsUtilImpl::class.java)
