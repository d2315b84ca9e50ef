/*
 * Runs once per project during initialization and returns only when its coroutine scope has
 * finished all its work. One child coroutine is started undispatched, so it runs on the caller's
 * thread until it first suspends. That child optionally preloads code vision and initializes the
 * Rider environment. Outside modal contexts it then waits for the backend's startup kind and, on a
 * warm start, for readiness. Meanwhile the method joins the project's async preload service jobs
 * and then calls finishInitialization. Because coroutineScope waits for every child, run also
 * waits for the launched coroutine, even after finishInitialization.
 */
package com.jetbrains.rider.projectView

import com.intellij.codeInsight.codeVision.AppCodeVisionInitializationHost
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.startup.InitProjectActivity
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.util.PlatformUtils
import com.intellij.util.application
import com.jetbrains.rd.util.reactive.nextNotNullValue
import com.jetbrains.rd.util.reactive.nextTrueValue
import com.jetbrains.rider.environment.RiderEnvironments
import com.jetbrains.rider.model.SolutionStartupKind
import com.jetbrains.rider.model.riderSolutionLifecycle
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private class SolutionInitializerActivity : InitProjectActivity {
    companion object {
        private val LOG = Logger.getInstance(SolutionInitializerActivity::class.java)
    }

    override suspend fun run(project: Project) {
        coroutineScope {
            val riderSolutionLifecycle = project.solution.riderSolutionLifecycle

            launch(start = CoroutineStart.UNDISPATCHED) {
                // In CLion all of this child's work is skipped, including the environment setup.
                if (PlatformUtils.isCLion()) return@launch

                val registryManager = RegistryManager.getInstanceAsync()
                if (registryManager.`is`("rider.codeVision.zeroWidth.preload.enabled")) {
                    val appCodeVisionInitializationHost = AppCodeVisionInitializationHost.getInstanceSuspending()
                    appCodeVisionInitializationHost.runForProjectIfNotInitialized(project)
                }

                val riderEnvironment = service<RiderEnvironments>()
                riderEnvironment.initializeAndGetEnvironment(project)
                LOG.info("Wait for startup kind from the backend")

                // Only wait for the backend when running outside of a modal context
                val modality = contextModality(coroutineContext) ?: ModalityState.nonModal()
                // A modal context returns here without waiting, so run is never held open by the
                // backend in that case.
                if (modality != ModalityState.nonModal()) return@launch

                // Suspends until the backend publishes a non-null startup kind.
                when (riderSolutionLifecycle.startupKind.nextNotNullValue()) {
                    SolutionStartupKind.Cold -> {
                        LOG.info("SolutionStartupKind is cold. Do not block project initialization")
                        return@launch
                    }

                    SolutionStartupKind.Warm -> {
                        LOG.info("SolutionStartupKind is warm. wait until readyForWork is true")
                        // A warm start suspends until readyForWork becomes true, which keeps the
                        // enclosing scope and run open.
                        riderSolutionLifecycle.readyForWork.nextTrueValue()
                    }
                }

                LOG.info("Ready for work")
            }

            @Suppress("UnstableApiUsage", "OPT_IN_USAGE")
            val childJobs = (project as ProjectImpl).asyncPreloadServiceScope.coroutineContext.job.children.toList().toTypedArray()

            joinAll(*childJobs)

            application.service<SolutionInitializerService>().finishInitialization(project)
        }
    }
}
