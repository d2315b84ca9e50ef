// Stand-in for the IDE's install, which cannot be had here: a temporary folder laid out once per
// run from the template stubs/home (setting standin.home.template), with the bundled programs that
// are stand-ins under stubs/, run on this Java runtime and class path:
//   lib/backend/<platform>/dotnet/dotnet            the .NET CLI (stubs/home); its `exec` runs
//   lib/backend/<platform>/dotnet/dotnet-exec       the bundled .NET runtime (DotnetStandIn.kt)
//   lib/backend/<assembly>                          a bundled .NET assembly: names its stand-in's main class
//   lib/backend/<name>.runtimeconfig.json           the assembly's runtime config
//   log/                                            the IDE's logs
package install

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.Path

object StandInInstall {
    /** The bundled assemblies, and the main class of the stand-in program that plays each. */
    private val assemblies = mapOf("JetBrains.Ijent.Sidecar.exe" to "sidecar.IjentSidecarStandInKt")

    /** Made on first use; removed when the run ends. */
    val home: Path by lazy {
        val home = Files.createTempDirectory("stand-in-install")
        Runtime.getRuntime().addShutdownHook(Thread { home.toFile().deleteRecursively() })
        layOut(home)
    }

    private fun layOut(home: Path): Path {
        val template = File(System.getProperty("standin.home.template") ?: "stubs/home")
        if (template.isDirectory) ProcessBuilder("cp", "-a", "${template.path}/.", home.toString()).inheritIO().start().waitFor()
        val bundled = Files.createDirectories(home.resolve("lib").resolve("backend"))
        Files.createDirectories(home.resolve("log"))
        val java = Path.of(System.getProperty("java.home"), "bin", "java")
        bundled.toFile().listFiles().orEmpty().map { File(it, "dotnet") }.filter { it.isDirectory }.forEach {
            val dotnetExec = it.resolve("dotnet-exec")
            dotnetExec.writeText("#!/bin/sh\nexec '$java' -cp '${classPath()}' install.DotnetStandInKt \"$@\"\n")
            dotnetExec.setExecutable(true)
        }
        for ((assembly, mainClass) in assemblies) {
            Files.writeString(bundled.resolve(assembly), mainClass)
            Files.writeString(bundled.resolve(assembly.substringBeforeLast('.') + ".runtimeconfig.json"),
                "{\n  \"runtimeOptions\": {\n    \"tfm\": \"net8.0\",\n    \"framework\": { \"name\": \"Microsoft.NETCore.App\", \"version\": \"8.0.0\" }\n  }\n}\n")
        }
        return home
    }

    /** This run's class path: what its class loaders load from, and the Java runtime's own. */
    private fun classPath(): String {
        val entries = LinkedHashSet<String>()
        var loader: ClassLoader? = StandInInstall::class.java.classLoader
        while (loader != null) {
            (loader as? URLClassLoader)?.urLs?.forEach { entries.add(File(it.toURI()).path) }
            loader = loader.parent
        }
        System.getProperty("java.class.path").split(File.pathSeparator).filter { it.isNotEmpty() }.forEach { entries.add(it) }
        return entries.joinToString(File.pathSeparator)
    }
}
