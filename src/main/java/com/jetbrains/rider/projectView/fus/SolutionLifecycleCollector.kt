/*
 * Writes solution start-up metrics as info log lines, each starting with the project name in
 * brackets. logReadyForWork and trackBackendActivity take start and end times in milliseconds from
 * the caller and log the difference. Activity measures time itself: started records
 * System.nanoTime, and finished on the returned StartedActivity logs the elapsed whole
 * milliseconds. Each call to finished logs again, always measured from the same start.
 */
package com.jetbrains.rider.projectView.fus

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rd.ide.model.SolutionLoadResult
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.SolutionStartupKind
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import java.util.concurrent.TimeUnit

/**
 * The metrics of opening a solution, one log line each: how long the steps took and what was
 * opened.
 */
object SolutionLifecycleCollector {
    private val LOG = Logger.getInstance(SolutionLifecycleCollector::class.java)

    /**
     * These two named activities are shared. Each call to started returns its own StartedActivity,
     * so runs that overlap do not share a start time.
     */
    val workspaceModelPreparePrototypeActivity = Activity("WorkspaceModel.PreparePrototype")
    val workspaceModelCatchingUpActivity = Activity("WorkspaceModel.CatchingUp")

    /** The times are in milliseconds. */
    fun logReadyForWork(project: Project, startupKind: SolutionStartupKind, startTime: Long, endTime: Long) =
        log(project, "ReadyForWork: $startupKind start, ${endTime - startTime} ms")

    /** The times are in milliseconds. */
    fun trackBackendActivity(project: Project, activityName: String, startTime: Long, endTime: Long) =
        log(project, "$activityName: ${endTime - startTime} ms")

    /**
     * Reports cold or warm from loadResult.isCold, and logs the full start-up time as the result
     * gives it.
     */
    fun logStartupSolution(project: Project, loadResult: SolutionLoadResult) =
        log(project, "StartupSolution: ${if (loadResult.isCold) "cold" else "warm"}, full start-up ${loadResult.fullStartupTime} ms")

    fun logStartupProjectsCount(project: Project) {
        // Counts only entities whose descriptor is an RdProjectDescriptor, leaving out entities
        // with any other descriptor.
        val count = WorkspaceModel.getInstance(project).currentSnapshot.entities(ProjectModelEntity::class.java).count { it.descriptor is RdProjectDescriptor }
        log(project, "StartupProjectsCount: $count")
    }

    /**
     * For a project named Demo, the line "X: 5 ms" is logged as "[Demo] X: 5 ms".
     */
    private fun log(project: Project, line: String) = LOG.info("[${project.name}] $line")

    class Activity(private val name: String) {
        fun started(project: Project) = StartedActivity(project, name, System.nanoTime())
    }

    class StartedActivity(private val project: Project, private val name: String, private val start: Long) {
        /**
         * Converting to milliseconds truncates, so 1,999,999 ns elapsed logs as 1 ms.
         */
        fun finished() = log(project, "$name: ${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)} ms")
    }
}
