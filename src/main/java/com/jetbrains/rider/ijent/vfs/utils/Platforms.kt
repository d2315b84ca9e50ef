/*
 * Converts an eel platform to the backend's platform record: the subtype picks the operating
 * system and the arch value picks the architecture.
 */
package com.jetbrains.rider.ijent.vfs.utils

import com.intellij.platform.eel.EelPlatform
import com.jetbrains.rd.ide.model.RdArch
import com.jetbrains.rd.ide.model.RdOs
import com.jetbrains.rd.ide.model.RdPlatform

fun EelPlatform.toRd(): RdPlatform {
    val os = when (this) {
        is EelPlatform.Windows -> RdOs.Windows
        is EelPlatform.Linux -> RdOs.Linux
        is EelPlatform.Darwin -> RdOs.MacOs
    }
    // This when has no else and covers all three values, so UNKNOWN is passed on as RdArch.Unknown
    // rather than failing.
    val arch = when (arch) {
        EelPlatform.Arch.X86_64 -> RdArch.X64
        EelPlatform.Arch.ARM_64 -> RdArch.Arm64
        EelPlatform.Arch.UNKNOWN -> RdArch.Unknown
    }
    return RdPlatform(os, arch)
}
