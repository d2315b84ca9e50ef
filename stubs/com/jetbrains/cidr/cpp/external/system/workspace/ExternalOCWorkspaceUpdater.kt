// Stand-in for the C/C++ platform (host): turns external modules into a client's model of the C/C++
// code model, ready to commit. Each configuration's toolchain must give an environment.
package com.jetbrains.cidr.cpp.external.system.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import java.nio.file.Path

abstract class ExternalOCWorkspaceUpdater(val project: Project, private val clientKey: String, private val parentDisposable: Disposable) {
    abstract fun createEnvironmentForToolchain(toolchainNameOrNullForDefault: String?): CPPEnvironment

    /**
     * A model holding the configurations of [modules] (each paired with its module id, or null) in
     * place of what the client had, pre-committed. Relative paths start at [projectPath]. Until it is
     * committed the model is disposed with the updater's parent.
     */
    fun updateOCModel(modules: List<Pair<String?, ExternalModule>>, projectPath: Path): OCWorkspace.ModifiableModel {
        val model = OCWorkspace.getInstance(project).getModifiableModel(clientKey, true)
        Disposer.register(parentDisposable, model)
        try {
            val environments = HashMap<String?, CPPEnvironment>()
            for ((moduleId, module) in modules) {
                for (configuration in module.resolveConfigurations) {
                    environments.getOrPut(configuration.toolchainName) { createEnvironmentForToolchain(configuration.toolchainName) }
                    val ocConfiguration = model.addConfiguration(ExternalWorkspace.configurationId(configuration.id, moduleId), configuration.displayName)
                    for (language in configuration.languageConfigurations) {
                        ocConfiguration.getLanguageCompilerSettings(language.languageKind).apply {
                            setCompiler(language.compilerKind, language.compilerExecutable, projectPath.resolve(language.compilerWorkingDir.path).toFile())
                            setCompilerSwitches(language.compilerSwitches)
                        }
                    }
                    for (source in configuration.sourceFiles) {
                        ocConfiguration.addSource(VfsUtil.fileToUrl(projectPath.resolve(source.file.path).toFile()), source.languageKind)
                    }
                }
            }
            model.preCommit()
        }
        catch (e: Throwable) {
            Disposer.dispose(model)
            throw e
        }
        return model
    }
}
