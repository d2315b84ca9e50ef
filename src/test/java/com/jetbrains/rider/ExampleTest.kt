/*
 * Runs the example's main entry over a temporary folder and compares the host's event lines for
 * that run. Arguments after the folder are action names or "path:offset" editor positions, handled
 * in the order given. The tests build the folder first, with a solution, a C# project or a Meson
 * build, and check how it loads and what each action shows or performs.
 */
package com.jetbrains.rider

import com.intellij.ide.plugins.StandInHost
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rider.projectView.writeSolution
import main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ExampleTest {
    @TempDir
    lateinit var folder: Path

    /**
     * A popup hook set by one test would otherwise choose items in later tests.
     */
    @AfterEach
    fun chooseInPopupsAsWithNoDisplay() {
        ListPopupImpl.testHook = null
    }

    /** The host's lines of a run of the example, passing over the start-up's refresh and progress lines, which come as it goes. */
    private fun run(vararg args: String): List<String> {
        // Only events added after this count are returned. The list is read under its own lock
        // because start-up lines keep arriving during the run.
        val before = synchronized(StandInHost.events) { StandInHost.events.size }
        main(arrayOf(folder.toString(), *args))
        return synchronized(StandInHost.events) { StandInHost.events.drop(before) }
            .filterNot { it.startsWith("Periodic refresh") || it.startsWith("Background progress") }
    }

    @Test
    fun opensTheFolderWithTheBackendAndPerformsTheActions() {
        // An empty folder loads no projects. An unknown action name is reported rather than
        // thrown, and the project is closed at the end.
        assertEquals(listOf(
            "Opened project ${folder.fileName}; backend R# connected",
            "Solution ${folder.fileName} loaded: 0 project(s)",
            "No action NoSuchAction",
            "Closed project ${folder.fileName}"),
            run("NoSuchAction"))
    }

    @Test
    fun altEnterInAnOpenEditorShowsTheBackendsMenuAndTakesItsFirstItem() {
        writeSolution(folder)
        Files.createDirectories(folder.resolve("Lib"))
        Files.writeString(folder.resolve("Lib/Lib.csproj"), "<Project Sdk=\"Microsoft.NET.Sdk\">\n</Project>\n")
        // Inserts a Lib project entry before the Global section, so the solution loads two
        // projects.
        Files.writeString(folder.resolve("demo.sln"), Files.readString(folder.resolve("demo.sln")).replaceFirst("\nGlobal",
            "\nProject(\"{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}\") = \"Lib\", \"Lib\\Lib.csproj\", \"{5B1D3A3E-7A7B-4C11-9E9B-2C0B5D1B7C02}\"\nEndProject\nGlobal"))
        val text = "class Program\n{\n    int unused = 255;\n\n}\n"
        Files.writeString(folder.resolve("App/Program.cs"), text)
        // Offset of the empty line: the double newline starts at the end of the field line, index
        // 37, so blank is 38. Likewise "unused" sits at 24.
        val blank = text.indexOf("\n\n") + 1
        // As with no display: the menu takes its first item.
        ListPopupImpl.testHook = { it.handleSelect(true, null) }
        // Two editor positions, each followed by Alt+Enter. On the blank line nothing is offered.
        // On the field, the first item, "Comment line", is chosen.
        val lines = run("App/Program.cs:$blank", "ShowIntentionActions", "App/Program.cs:${text.indexOf("unused")}", "ShowIntentionActions")
        assertEquals(listOf(
            "Solution demo loaded: 2 project(s)",
            "Opened editor App/Program.cs, caret at $blank",
            "Alt+Enter at offset $blank: nothing to show",
            "Performed ShowIntentionActions",
            "Opened editor App/Program.cs, caret at ${text.indexOf("unused")}",
            "Intention preview: Program.cs (PLAIN_TEXT): -     int unused = 255; | +     // int unused = 255;",
            "Showed popup '' with search field: Comment line",
            "Chose 'Comment line' in popup ''",
            "Performed ShowIntentionActions"),
            lines.subList(1, 10))
    }

    @Test
    fun aMesonFolderOpensByItsOpenProcessorAndImportsItsTargetsWithRealMeson() {
        Files.writeString(folder.resolve("meson.build"), "project('calc', 'c')\nlib = static_library('mathx', 'mathx.c')\nexecutable('calc', 'main.c', link_with: lib)\n")
        Files.writeString(folder.resolve("mathx.c"), "int add(int a, int b) { return a + b; }\n")
        Files.writeString(folder.resolve("main.c"), "int add(int, int);\nint main(void) { return add(1, 2) - 3; }\n")
        // The full event list is the failure message, so a missing import line shows what happened
        // instead.
        assertTrue("Loaded Meson project $folder: 2 resolve configurations: mathx (c), calc (c)" in run(), StandInHost.events.toString())
    }
}
