// Stand-in for the bundled .NET runtime's program (dotnet), which cannot be had here:
// `dotnet exec [--runtimeconfig <config>] <assembly> [arguments]` runs the assembly with the
// arguments. Each bundled assembly of the stand-in install names the stand-in program that plays
// it; that program's main runs here. A missing config or assembly ends it with an error, as the
// runtime does.
package install

import java.nio.file.Files
import java.nio.file.Path
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val rest = ArrayDeque(args.toList())
    if (rest.removeFirstOrNull() != "exec") fail("Usage: dotnet exec [--runtimeconfig <config>] <assembly> [arguments]")
    if (rest.firstOrNull() == "--runtimeconfig") {
        rest.removeFirst()
        val config = Path.of(rest.removeFirstOrNull() ?: fail("No runtime config given"))
        if (!Files.isRegularFile(config)) fail("The runtime config file '$config' does not exist.")
    }
    val assembly = Path.of(rest.removeFirstOrNull() ?: fail("No assembly given"))
    if (!Files.isRegularFile(assembly)) fail("The application to execute does not exist: '$assembly'.")
    val mainClass = Files.readString(assembly).trim()
    Class.forName(mainClass).getMethod("main", Array<String>::class.java).invoke(null, rest.toTypedArray())
}

private fun fail(message: String): Nothing {
    System.err.println(message)
    exitProcess(1)
}
