// Stand-in for the IDE platform (host): the operating system and architecture of a machine the IDE
// works with, local or remote.
package com.intellij.platform.eel

sealed class EelPlatform(val arch: Arch) {
    enum class Arch { X86_64, ARM_64, UNKNOWN }

    class Linux(arch: Arch) : EelPlatform(arch)
    class Darwin(arch: Arch) : EelPlatform(arch)
    class Windows(arch: Arch) : EelPlatform(arch)
    class FreeBSD(arch: Arch) : EelPlatform(arch)
}

val EelPlatform.isLinux: Boolean get() = this is EelPlatform.Linux
val EelPlatform.isMac: Boolean get() = this is EelPlatform.Darwin
val EelPlatform.isWindows: Boolean get() = this is EelPlatform.Windows
