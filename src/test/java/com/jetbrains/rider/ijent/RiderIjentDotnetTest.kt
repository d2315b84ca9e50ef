/*
 * Checks the .NET queries the backend sends through the interaction context model. Each test
 * writes or names a file in the fixture's folder and calls getAssemblyName or getFileVersionInfo
 * synchronously with a path in the local context. It then compares the answer, or the error text,
 * with what TestAssembly put in the file. A last check reads the sidecar's log to see that the
 * sidecar ran and logged each call. Another test checks that the sidecars manager hands out a
 * single API object per environment.
 */
package com.jetbrains.rider.ijent

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.ide.model.interactionContextModel
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.environment.local.RiderLocalEnvironment
import com.jetbrains.rider.ijent.sidecar.RiderIjentSidecarsManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Files
import java.nio.file.Path

/** The backend asks for .NET facts about a file; the frontend starts the sidecar in the file's environment and asks it. */
class RiderIjentDotnetTest : HostFixture() {
    /**
     * A getter, so each use fetches the model from the backend currently serving the project.
     */
    private val model get() = StandInHost.backend(project).backendProtocol.interactionContextModel

    /**
     * Paths are tagged with the context id local, which RiderIjentHostTest shows the frontend
     * knows.
     */
    private fun local(file: Path) = RdPath("local", file.toString())

    @Test
    fun answersTheAssemblyNameAndVersionInfoFromTheSidecar() {
        val strings = mapOf("CompanyName" to "Acme", "FileVersion" to "1.2.3.4", "ProductName" to "Sample Tools", "ProductVersion" to "1.2.3-beta")
        // 0x02 is the pre-release bit of a version resource's file flags, which the isPreRelease
        // and isDebug assertion below checks.
        val file = TestAssembly("Sample", intArrayOf(1, 2, 3, 4), strings, fileFlags = 0x02).writeTo(folder.resolve("Sample.dll"))

        // The name and the four version parts come from the Assembly row; its empty culture and
        // public key come back as neutral and null.
        assertEquals("Sample, Version=1.2.3.4, Culture=neutral, PublicKeyToken=null", model.getAssemblyName.sync(local(file)).fullName)
        val info = model.getFileVersionInfo.sync(local(file))
        // The reported file name is the path that was passed in, unchanged.
        assertEquals(file.toString(), info.fileName)
        assertEquals(listOf(1, 2, 3, 4), listOf(info.fileMajorPart, info.fileMinorPart, info.fileBuildPart, info.filePrivatePart))
        assertEquals(listOf("Acme", "Sample Tools", "1.2.3-beta"), listOf(info.companyName, info.productName, info.productVersion))
        assertTrue(info.isPreRelease && !info.isDebug)
        // Comments is absent from the strings map, so the answer carries null rather than an empty
        // string.
        assertNull(info.comments)

        // The sidecar got the log directory: it logged both calls there.
        val log = Files.readString(Path.of(PathManager.getLogPath(), "IjentSidecar.log"))
        // The whole log is passed as the failure message, so a failed check shows what the sidecar
        // did write.
        assertTrue(log.contains("getAssemblyName $file: answered") && log.contains("getFileVersionInfo $file: answered"), log)
    }

    @Test
    fun startsOneSidecarPerEnvironment() = runBlocking {
        val manager = service<RiderIjentSidecarsManager>()
        // Two requests for the same environment must give the very same instance, not merely an
        // equal one.
        assertSame(manager.getDotNetApi(RiderLocalEnvironment), manager.getDotNetApi(RiderLocalEnvironment))
    }

    @Test
    fun aMissingFileFailsBothCalls() {
        val missing = folder.resolve("Missing.dll")
        for (call in listOf(model.getAssemblyName, model.getFileVersionInfo)) {
            val error = assertThrows<RuntimeException> { call.sync(local(missing)) }
            // Both calls must fail with the same message, which quotes the full missing path.
            assertEquals("Could not find file '$missing'.", error.message)
        }
    }
}
