// Stand-in for the C/C++ platform (host): what the project-status popup offers for a project whose
// build system is not loaded (plugin.xml's `clion.projectStatusAndFixesProvider`): a load action
// for each build file in the project's folder, and one to pick the folder to load.
package com.jetbrains.cidr.cpp.external.system.project.ui

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile

abstract class ExternalProjectStatusAndFixesProviderBase {
    abstract fun isBuildFile(file: VirtualFile): Boolean

    abstract fun createLoadAction(project: Project, buildFile: VirtualFile): AnAction

    abstract fun createSelectAndLoadAction(project: Project, rootDirectory: VirtualFile): AnAction

    /** The fixes for [project]: loading each build file of its folder, then picking a folder to load. */
    fun getFixes(project: Project): List<AnAction> {
        val root = project.guessProjectDir() ?: return emptyList()
        return root.children.filter { isBuildFile(it) }.map { createLoadAction(project, it) } + createSelectAndLoadAction(project, root)
    }

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<ExternalProjectStatusAndFixesProviderBase>("com.intellij.clion.projectStatusAndFixesProvider")
    }
}

/** Asks the user for the folder to load, starting at [rootDirectory]; a folder with no build file in it is refused. */
abstract class SelectAndLoadProjectActionBase(private val rootDirectory: VirtualFile, text: String) : AnAction(text) {
    abstract fun isBuildFile(file: VirtualFile): Boolean

    abstract fun linkProject(project: Project, rootDirectory: VirtualFile)

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val descriptor = FileChooserDescriptor(chooseFiles = false, chooseFolders = true).withTitle(templateText)
        val folder = FileChooser.chooseFile(descriptor, project, rootDirectory) ?: return
        if (folder.children.none { isBuildFile(it) }) return StandInHost.event("No build file in ${folder.path}")
        linkProject(project, folder)
    }
}
