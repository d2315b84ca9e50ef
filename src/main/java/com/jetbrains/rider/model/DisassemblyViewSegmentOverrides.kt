package com.jetbrains.rider.model

/**
 * The segment register a memory operand names before its address, if any.
 */
enum class DisassemblyViewSegmentOverrides {
    none,
    fs,
    gs
}
