package com.jetbrains.rider.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdConfigurationAndPlatform
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.ide.model.Solution
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.readLines

/**
 * Decides how the backend opens a project's solution: the one solution file in the project folder,
 * or else the folder itself.
 */
@Service(Service.Level.APP)
class SolutionOpenStrategyProvider {
    /** Null when the project has no folder. */
    fun getOpenStrategy(project: Project): RdSolutionOpenStrategy? {
        val folder = project.basePath?.let { Path.of(it) } ?: return null
        val solutionFiles = if (!folder.isDirectory()) emptyList()
        else Files.list(folder).use { files -> files.filter { it.isRegularFile() && it.extension in SOLUTION_EXTENSIONS }.toList() }
        return RdSolutionOpenStrategy((solutionFiles.singleOrNull() ?: folder).toString())
    }

    /**
     * The first configuration and platform the solution file lists, or null when it lists none or
     * the solution is a folder.
     */
    fun getActiveConfigurationAndPlatform(solution: Solution): RdConfigurationAndPlatform? {
        val path = solution.openStrategy.valueOrNull?.solutionPath?.let { Path.of(it) }?.takeIf { it.isRegularFile() } ?: return null
        val lines = path.readLines().map { it.trim() }
        val section = lines.indexOfFirst { it.startsWith("GlobalSection(SolutionConfigurationPlatforms)") }
        if (section < 0) return null
        val entry = lines.drop(section + 1).takeWhile { it != "EndGlobalSection" }.firstOrNull { '|' in it } ?: return null
        val (configuration, platform) = entry.substringBefore('=').trim().split('|', limit = 2)
        return RdConfigurationAndPlatform(configuration, platform)
    }

    companion object {
        private val SOLUTION_EXTENSIONS = setOf("sln", "slnx")

        fun getInstance(): SolutionOpenStrategyProvider = service()
    }
}
