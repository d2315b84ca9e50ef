package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import java.io.File

fun getSolution(project: Project): Solution = project.solution

/**
 * The folder of the project's solution: the folder the solution file is in, or the folder opened
 * as the solution; the project's folder while no solution is open.
 */
fun Project.getSolutionDirectory(): File {
    val opened = solution.openStrategy.valueOrNull?.let { File(it.solutionPath) } ?: return File(basePath)
    return if (opened.isDirectory) opened else opened.absoluteFile.parentFile
}
