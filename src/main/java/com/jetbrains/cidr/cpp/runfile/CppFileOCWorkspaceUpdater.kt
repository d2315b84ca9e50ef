/*
 * Keeps the workspace's "SINGLE_FILE" model in step with single-file build targets. Both public
 * entry points launch a coroutine in the service scope that takes a shared mutex and waits for
 * workspace initialization before touching the model, so updates never overlap. Adding rebuilds
 * one configuration per target from its toolchain environment, resolved compiler, switches and
 * source file, then runs configureOnIoDispatcher on the IO dispatcher. Adding and removing both
 * pre-commit, then commit in one of two ways depending on isOCResolveConfigurationEntityEnabled,
 * and finally publish a workspace state change.
 */
package com.jetbrains.cidr.cpp.runfile

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VfsUtilCore
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceInitializationUtil
import com.jetbrains.cidr.lang.workspace.compiler.resolver.OCCompilerResolverCache
import com.jetbrains.cidr.project.workspace.CidrWorkspaceInstantaneousStateChangeListener
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class CppFileOCWorkspaceUpdater(internal val project: Project, private val coroutineScope: CoroutineScope) {
    /**
     * Serializes every model update in this service; a second update waits until the first has
     * committed.
     */
    private val lock = Mutex()

    /**
     * The lock is held while waiting for initialization too, so queued updates run in the order
     * they took the lock.
     */
    private suspend fun <T> awaitOCWorkspaceInitializationAndPerformUnderLock(block: suspend () -> T): T {
        return lock.withLock {
            OCWorkspaceInitializationUtil.awaitOCWorkspaceInitialization(project)
            block()
        }
    }

    fun processNewConfigurations(newTargets: List<CppFileBuildTarget>, clearModel: Boolean = false) {
        // UNDISPATCHED runs the coroutine in the caller until its first suspension, so the lock
        // request is made before this call returns.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            awaitOCWorkspaceInitializationAndPerformUnderLock {
                processNewConfigurationsInWorkspace(clearModel, newTargets)
            }
        }
    }

    private suspend fun processNewConfigurationsInWorkspace(
        clearModel: Boolean,
        newTargets: List<CppFileBuildTarget>,
    ) {
        val workspace = OCWorkspace.getInstance(project)
        val workspaceModel = workspace.getModifiableModel("SINGLE_FILE", clearModel)
        val projectDir = project.guessProjectDir()?.toNioPath()?.toFile()
        val cache = OCCompilerResolverCache()

        for (buildTarget in newTargets) {
            val buildConfiguration = buildTarget.buildConfiguration

            // Any old configuration with the same id is removed first, so a target that is now
            // unsupported or has a broken environment loses its earlier entry.
            workspaceModel.getConfigurationById(buildTarget.id)?.let {
                workspaceModel.removeConfiguration(it)
            }

            if (!buildConfiguration.isSupported) {
                continue
            }

            // The configuration is added before the environment check, so if the check below fails
            // it stays in the model with no compiler or source set.
            val resolveModel = workspaceModel.addConfiguration(buildTarget.id, buildConfiguration.name)

            val problems = EnvironmentProblems()
            // Any problem reported by the toolchain, or a null environment, skips the target
            // without stopping the rest of the loop.
            val env = CPPToolchains.createCPPEnvironment(project, projectDir, buildConfiguration.toolchainName, problems, true, null)
            if (problems.problems.isNotEmpty() || env == null) {
                continue
            }
            // One resolver cache is shared by all targets in this batch, so targets with the same
            // compiler can reuse earlier results.
            val (compilerFile, compilerKind) = buildConfiguration.resolveCompiler(project, env, cache)

            val langSettings = resolveModel.getLanguageCompilerSettings(buildConfiguration.languageKind)
            langSettings.setCompiler(compilerKind, compilerFile.toFile() ?: File(""), File(buildConfiguration.buildDirectory))
            langSettings.setCompilerSwitches(buildConfiguration.getSwitchBuilder(compilerKind, env).build())

            // The source path is mapped through the environment's local path before it becomes a
            // URL.
            resolveModel.addSource(VfsUtilCore.fileToUrl(
                File(env.toLocalPath(buildConfiguration.sourceFile.toAbsolutePath().toString()))),
                    buildConfiguration.languageKind,
            )
            withContext(Dispatchers.IO) {
                configureOnIoDispatcher(buildTarget, resolveModel, env, buildConfiguration)
            }
        }

        workspaceModel.preCommit()
        val service = project.serviceAsync<CppFileWorkspace>()

        service.preserveContentRoot()
        // Without the entity-based mode, the commit and the content root refresh happen together
        // inside one EDT write action.
        if (!service.isOCResolveConfigurationEntityEnabled()) {
            edtWriteAction {
                workspaceModel.commit()
                service.updateContentRootsBlocking()
            }

            // Listeners are told only after the commit, so they see the new model.
            project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
            return
        }

        // The bridge module and content root are created before the model is committed and
        // contributed.
        service.ensureBridgeModuleAndContentRoot()
        workspaceModel.commitAndContribute()

        project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
    }

    fun removeConfiguration(target: CppFileBuildTarget) {
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            awaitOCWorkspaceInitializationAndPerformUnderLock {
                removeConfigurationInWorkspace(target)
            }
        }
    }

    private suspend fun removeConfigurationInWorkspace(target: CppFileBuildTarget) {
        val ws = OCWorkspace.getInstance(project)
        val workspaceModel = ws.getModifiableModel("SINGLE_FILE")
        // With no configuration for this id, the method returns before pre-commit, so nothing is
        // committed and no event is sent.
        val configuration = workspaceModel.getConfigurationById(target.id) ?: return
        workspaceModel.removeConfiguration(configuration)

        workspaceModel.preCommit()

        val service = project.serviceAsync<CppFileWorkspace>()
        if (!service.isOCResolveConfigurationEntityEnabled()) {
            edtWriteAction {
                workspaceModel.commit()
                service.updateContentRootsBlocking()
            }
            project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
            return
        }

        service.ensureBridgeModuleAndContentRoot()
        workspaceModel.commitAndContribute()

        project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
    }
}
