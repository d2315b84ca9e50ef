/*
 * Supplies the Meson-specific parts that the shared external-project status provider needs: which
 * files count as build files, and the two fix actions it offers. Both actions end in
 * MesonUtil.linkMesonProject. The load action links the directory holding a known build file. The
 * select-and-load action links whatever root directory the base class passes to linkProject.
 */
package com.jetbrains.cidr.meson.ui.projectStatus

import com.intellij.clion.projectStatus.popup.asProjectFixAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.external.system.project.ui.ExternalProjectStatusAndFixesProviderBase
import com.jetbrains.cidr.cpp.external.system.project.ui.SelectAndLoadProjectActionBase
import com.jetbrains.cidr.meson.MesonUtil
import com.jetbrains.cidr.meson.bundle.MesonBundle

class MesonProjectStatusAndFixesProvider : ExternalProjectStatusAndFixesProviderBase() {
    override fun isBuildFile(file: VirtualFile): Boolean = MesonUtil.isMesonFile(file)

    /**
     * The string id given to asProjectFixAction tells the load fix apart from the select-and-load
     * fix.
     */
    override fun createLoadAction(project: Project, buildFile: VirtualFile): AnAction =
        LoadMesonAction(buildFile).asProjectFixAction("meson.load.project")

    override fun createSelectAndLoadAction(project: Project, rootDirectory: VirtualFile): AnAction =
        SelectAndLoadMesonAction(rootDirectory).asProjectFixAction("meson.select.and.load.project")

    /**
     * Keeps the build file itself and reads its parent directory only when the action runs.
     */
    private class LoadMesonAction(private val mesonFile: VirtualFile) : AnAction(MesonBundle.message("action.Meson.LoadMesonProject.text")) {
        override fun actionPerformed(e: AnActionEvent) {
            // If the event carries no project, the action does nothing.
            val project = e.project ?: return
            MesonUtil.linkMesonProject(project, mesonFile.parent!!)
        }
    }

    private class SelectAndLoadMesonAction(rootDirectory: VirtualFile)
        : SelectAndLoadProjectActionBase(rootDirectory, MesonBundle.message("project.status.action.select")) {
        override fun isBuildFile(file: VirtualFile): Boolean = MesonUtil.isMesonFile(file)

        override fun linkProject(project: Project, rootDirectory: VirtualFile) {
            MesonUtil.linkMesonProject(project, rootDirectory)
        }
    }
}
