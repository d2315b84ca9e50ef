package com.jetbrains.rider

import com.intellij.ide.plugins.StandInHost
import main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ExampleTest {
    @Test
    fun opensTheFolderWithTheBackendAndPerformsTheActions(@TempDir folder: Path) {
        main(arrayOf(folder.toString(), "NoSuchAction"))
        assertEquals(listOf(
            "Opened project ${folder.fileName}; backend R# connected",
            "No action NoSuchAction",
            "Closed project ${folder.fileName}"),
            // Refresh and progress lines of the solution's start-up come as it goes.
            StandInHost.events.filterNot { it.startsWith("Periodic refresh") || it.startsWith("Background progress") }.takeLast(3))
    }
}
