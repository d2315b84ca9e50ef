package com.jetbrains.rd.ide.model

/**
 * The operating system family of an environment.
 */
enum class RdOs {
    Windows,
    Linux,
    MacOs
}
