// Stand-in for the IDE platform's environment API (host): a machine's operating system and
// processor architecture.
package com.intellij.platform.eel

sealed class EelPlatform(val arch: Arch) {
    class Windows(arch: Arch) : EelPlatform(arch)
    class Linux(arch: Arch) : EelPlatform(arch)
    class Darwin(arch: Arch) : EelPlatform(arch)

    enum class Arch { X86_64, ARM_64, UNKNOWN }

    override fun toString() = "${this::class.simpleName} $arch"
}

val EelPlatform.isWindows: Boolean get() = this is EelPlatform.Windows
val EelPlatform.isLinux: Boolean get() = this is EelPlatform.Linux
val EelPlatform.isMac: Boolean get() = this is EelPlatform.Darwin
