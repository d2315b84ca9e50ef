/*
 * Checks that the C++ file workspace's roots info takes the given folder as its content root and
 * lists the build targets' source files. It must leave out files under the scratch path and
 * include a target file not yet written to disk.
 */
package com.jetbrains.cidr.cpp.runfile

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.components.service
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

class CppFileWorkspaceTest : HostFixture() {
    @Test
    fun givesTheContentRootAndTheTargetsSourcesButScratchFiles() {
        val scratches = createTempDirectory("scratches")
        // Points the scratch path at a temporary folder so that scratch.cpp counts as a scratch
        // file; finally clears the property and deletes the folder.
        System.setProperty("idea.scratch.path", scratches.toString())
        try {
            val source = folder.resolve("src/a.cpp").also { it.parent.createDirectories(); it.writeText("int main() {}") }
            val scratch = scratches.resolve("scratch.cpp").also { it.writeText("int main() {}") }
            val notYetWritten = folder.resolve("b.c")
            project.service<CppFileBuildTargetsService>().targets.addAll(
                listOf(source, scratch, notYetWritten).map { CppFileBuildTarget(CppFileBuildConfiguration(it)) })
            val workspace = project.service<CppFileWorkspace>()

            val roots = workspace.collectRootsInfo(folder.toFile())
            assertEquals(setOf(folder.toFile()), roots.contentRoots)
            assertEquals(setOf(source.toFile(), notYetWritten.toFile()), roots.sourceFiles)
            // With no folder there is no content root.
            assertEquals(emptySet<Any>(), workspace.collectRootsInfo(null).contentRoots)
        }
        finally {
            System.clearProperty("idea.scratch.path")
            scratches.toFile().deleteRecursively()
        }
    }
}
