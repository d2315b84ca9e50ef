package com.jetbrains.rider.model

/**
 * The language of a C/C++ file.
 */
enum class RadLanguageKind {
    C,
    Cpp
}
