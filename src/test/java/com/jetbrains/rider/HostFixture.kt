package com.jetbrains.rider

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities

/** Starts the stand-in host with the plug-in's plugin.xml and opens a folder as a project. */
abstract class HostFixture {
    @TempDir
    lateinit var folder: Path
    lateinit var project: Project
    val testDisposable: Disposable = Disposer.newDisposable("test")

    @BeforeEach
    fun openProject() {
        StandInHost.start()
        project = StandInHost.openProject(folder)
    }

    @AfterEach
    fun closeProject() {
        Disposer.dispose(testDisposable)
        StandInHost.closeProject(project)
    }

    /** Waits until what was queued on the event thread has run. */
    fun flushEventThread() = SwingUtilities.invokeAndWait {}
}

/** The host's last event, passing over the start-up's background progress and refresh lines, which come when they will. */
fun lastHostEvent(): String = synchronized(StandInHost.events) {
    StandInHost.events.last { !it.startsWith("Background progress") && !it.startsWith("Periodic refresh") }
}
