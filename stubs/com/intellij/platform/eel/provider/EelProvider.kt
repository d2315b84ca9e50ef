// Stand-in for the IDE platform's environment API (host): which machine a path is on, and the
// access to a machine. Only this machine can be had here.
package com.intellij.platform.eel.provider

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelPlatform
import com.intellij.platform.eel.path.EelPath
import java.nio.file.Path

object LocalEelDescriptor : EelDescriptor {
    override fun toString() = "LocalEelDescriptor"
}

/** This machine, as the Java runtime sees it. */
object LocalEelApi : EelApi {
    override val descriptor: EelDescriptor get() = LocalEelDescriptor

    override val platform: EelPlatform by lazy {
        val arch = when (System.getProperty("os.arch")) {
            "amd64", "x86_64" -> EelPlatform.Arch.X86_64
            "aarch64", "arm64" -> EelPlatform.Arch.ARM_64
            else -> EelPlatform.Arch.UNKNOWN
        }
        val os = System.getProperty("os.name")
        when {
            os.startsWith("Windows") -> EelPlatform.Windows(arch)
            os.startsWith("Mac") -> EelPlatform.Darwin(arch)
            else -> EelPlatform.Linux(arch)
        }
    }
}

suspend fun EelDescriptor.toEelApi(): EelApi = when (this) {
    LocalEelDescriptor -> LocalEelApi
    else -> throw IllegalStateException("$this cannot be reached")
}

/** Every path of the default file system is on this machine. */
fun Path.getEelDescriptor(): EelDescriptor = LocalEelDescriptor

fun Path.asEelPath(): EelPath = asEelPath(getEelDescriptor())

fun Path.asEelPath(descriptor: EelDescriptor): EelPath {
    require(descriptor == getEelDescriptor()) { "$this is not on $descriptor" }
    return EelPath.parse(toAbsolutePath().toString(), descriptor)
}
