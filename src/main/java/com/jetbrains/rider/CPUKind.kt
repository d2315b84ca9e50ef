package com.jetbrains.rider

import com.jetbrains.rider.util.OSKind

/**
 * A target machine's processor and operating system.
 */
enum class CPUKind(val osKind: OSKind) {
    WindowsX64(OSKind.Windows),
    LinuxX64(OSKind.Linux)
}
