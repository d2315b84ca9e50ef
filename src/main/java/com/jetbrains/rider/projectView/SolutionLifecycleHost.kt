/*
 * Tracks when the solution backend finishes loading and records startup timings. A per-project
 * component holds a backend-loaded flag, exposed both as an rd Property and as a StateFlow that
 * mirrors it, and records its own creation time. A startup activity on the UI context subscribes
 * to the solution lifecycle model. It pauses periodic save-and-sync refresh while the backend is
 * busy and reports readiness with the startup kind. On the first full-startup event, it sets the
 * loaded flag and logs durations.
 */
package com.jetbrains.rider.projectView

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.bracketOrThrowEx
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.projectView.fus.SolutionLifecycleCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.TimeUnit

class SolutionLifecycleHost {

    /**
     * Starts false and is set true only by the full-startup handler below.
     */
    val isBackendLoaded: Property<Boolean> = Property(false)

    val creationTime: Long

    companion object {
        private val logger = Logger.getInstance(SolutionLifecycleHost::class.java)

        /**
         * Throws instead of returning null when the project has no such component registered.
         */
        fun getInstance(project: Project): SolutionLifecycleHost =
            project.getComponent(SolutionLifecycleHost::class.java)
                ?: throw IllegalStateException("Component ${SolutionLifecycleHost::class.java} not found in container $project")
    }

    val isBackendLoadedFlow: StateFlow<Boolean> = MutableStateFlow(false)

    init {
        // An eternal subscription keeps the flow in step with the property for the component's
        // whole life.
        isBackendLoaded.advise(Lifetime.Eternal) {
            (isBackendLoadedFlow as MutableStateFlow).value = it
        }
        logger.debug("SolutionLifecycleHost is being created...")
        // Derived from monotonic nanoTime, so it only makes sense as a start point for other
        // nanoTime-based times, as in the first trackBackendActivity call.
        creationTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime())
    }

    class SolutionLifecycleActivity : ProjectActivity, DumbAware {
        override suspend fun execute(project: Project) {
            withUiContext {
                // whenFalse yields a lifetime lasting while the backend is not idle. The bracket
                // suppresses refresh when it starts and closes the returned handle when it ends,
                // so refresh resumes once the backend is idle again or the project closes.
                project.solution.riderSolutionLifecycle.isBackendIdle.whenFalse(project.lifetime) { lt ->
                    lt.bracketOrThrowEx({
                        SaveAndSyncHandler.getInstance().suppressPeriodicRefresh("Rider backend is busy")
                    },{
                        it.close()
                    })
                }
                // Handled on the protocol scheduler; false values are ignored.
                project.solution.riderSolutionLifecycle.readyForWork.adviseOn(project.lifetime,
                    project.frontendProjectSession.appSession.protocol.scheduler) { v ->
                    if (v) {
                        val startupKind = project.solution.riderSolutionLifecycle.startupKind.value
                        if (startupKind != null) {
                            // Both arguments are milliseconds from nanoTime; `!!` throws if the
                            // project has no CREATION_TIME.
                            SolutionLifecycleCollector.logReadyForWork(project, startupKind, TimeUnit.NANOSECONDS.toMillis(project.getUserData(ProjectImpl.CREATION_TIME)!!), TimeUnit.NANOSECONDS.toMillis(
                                System.nanoTime()
                            ))
                        } else {
                            logger.error("Unknown startup kind on readyForWork")
                        }
                    }
                }
                // adviseOnce handles only the first load result.
                project.solution.solutionLifecycle.fullStartupFinished.adviseOnce(project.lifetime) { loadResult ->
                    logger.info("Full ${if (loadResult.isCold) "cold" else "warm"} solution load with caches took ${loadResult.fullStartupTime} milliseconds.")
                    getInstance(project).isBackendLoaded.set(true)
                    SolutionLifecycleCollector.trackBackendActivity(
                        project,
                        "R#.Full.Startup.Finished",
                        getInstance(project).creationTime,
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime())
                    )
                    // Same end point as above, but measured from project creation, which may
                    // precede this component's creation.
                    SolutionLifecycleCollector.trackBackendActivity(
                        project,
                        "R#.Full.Startup.Finished.Enchanted",
                        TimeUnit.NANOSECONDS.toMillis(project.getUserData(ProjectImpl.CREATION_TIME)!!),
                        TimeUnit.NANOSECONDS.toMillis(
                            System.nanoTime()
                        )
                    )
                    SolutionLifecycleCollector.logStartupSolution(project, loadResult)
                }
            }
        }
    }

}
