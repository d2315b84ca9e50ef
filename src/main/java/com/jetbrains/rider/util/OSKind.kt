package com.jetbrains.rider.util

/**
 * A target machine's operating system.
 */
enum class OSKind {
    Windows,
    Linux
}
