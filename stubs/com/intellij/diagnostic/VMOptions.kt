// Stand-in for the IDE platform (host): the user's JVM options file, read at the next start. Its
// place is a setting (system property standin.vmoptions.file; empty means the IDE has none), by
// default host.vmoptions in the config folder.
package com.intellij.diagnostic

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.Path

object VMOptions {
    @JvmStatic
    fun getUserOptionsFile(): Path? {
        val setting = System.getProperty("standin.vmoptions.file") ?: return Path.of(PathManager.getConfigPath(), "host.vmoptions")
        return if (setting.isEmpty()) null else Path.of(setting)
    }

    /** Sets `-Dname=value` in the options file, replacing an earlier value; a null value removes it. */
    @JvmStatic
    fun setProperty(name: String, value: String?) {
        val file = getUserOptionsFile() ?: throw java.io.IOException("The IDE has no user VM options file")
        val prefix = "-D$name="
        val lines = (if (Files.exists(file)) Files.readAllLines(file) else emptyList()).filterNot { it.startsWith(prefix) }
        Files.createDirectories(file.parent)
        Files.write(file, if (value == null) lines else lines + "$prefix$value")
    }

    /** The value the options file gives the property; null when it gives none. */
    @JvmStatic
    fun readProperty(name: String): String? =
        getUserOptionsFile()?.takeIf { Files.exists(it) }?.let { Files.readAllLines(it) }?.lastOrNull { it.startsWith("-D$name=") }?.substringAfter('=')
}
