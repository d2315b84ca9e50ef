// Stand-in for the C/C++ platform (host): the C/C++ module of an imported project: attached under
// the project's node, and, once imported, put into the C/C++ code model under the build system's
// id as client key.
package com.jetbrains.cidr.cpp.external.system.project

import com.intellij.execution.ExecutionException
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.cpp.external.system.workspace.ExternalOCWorkspaceUpdater
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.nio.file.Path

/** Puts [moduleNode] under [projectNode]. */
fun attachExternalModule(project: Project, systemId: ProjectSystemId, projectPath: Path, projectNode: DataNode<ProjectData>, moduleNode: DataNode<ExternalModule>) {
    projectNode.addChild(moduleNode)
}

/** Commits the C/C++ modules under [projectNode] to the code model; returns the configurations they hold. */
fun importExternalModules(project: Project, systemId: ProjectSystemId, projectPath: String, projectNode: DataNode<ProjectData>): List<ExternalResolveConfiguration> {
    val modules = projectNode.children.filter { it.key == ExternalModule.OC_MODULE_KEY }.map { null to it.data as ExternalModule }
    val disposable = Disposer.newDisposable("importExternalModules")
    try {
        val updater = object : ExternalOCWorkspaceUpdater(project, systemId.id, disposable) {
            override fun createEnvironmentForToolchain(toolchainNameOrNullForDefault: String?) = EnvironmentProblems().let { problems ->
                CPPToolchains.createCPPEnvironment(project, null, toolchainNameOrNullForDefault, problems, false, null)
                ?: throw ExecutionException(problems.problems.joinToString("\n"))
            }
        }
        updater.updateOCModel(modules, Path.of(projectPath)).commit()
    }
    finally {
        Disposer.dispose(disposable)
    }
    return modules.flatMap { it.second.resolveConfigurations }
}
