package com.jetbrains.rd.ide.model

/**
 * The processor architecture of an environment.
 */
enum class RdArch {
    X64,
    Arm64,
    Unknown
}
