package com.jetbrains.rider.actions.patchSynchronizationEngine

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

/**
 * Tells which files of the project AI tools must not see: those that a glob line of the project's
 * .aiignore file matches, by their path below the project folder. Blank lines and lines starting
 * with # say nothing.
 */
@Service(Service.Level.PROJECT)
class RiderIgnoreProvider(private val project: Project) {
    fun isIgnored(file: VirtualFile): Boolean {
        val base = project.basePath?.let { Path.of(it) } ?: return false
        val ignoreFile = base.resolve(AI_IGNORE_FILE_NAME)
        if (!Files.isRegularFile(ignoreFile)) return false
        val path = file.toNioPath()
        if (!path.startsWith(base)) return false
        val relative = base.relativize(path)
        return Files.readAllLines(ignoreFile)
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .any { FileSystems.getDefault().getPathMatcher("glob:$it").matches(relative) }
    }

    companion object {
        const val AI_IGNORE_FILE_NAME = ".aiignore"
    }
}
