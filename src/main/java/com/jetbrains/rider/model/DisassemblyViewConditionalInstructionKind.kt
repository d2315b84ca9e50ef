package com.jetbrains.rider.model

/**
 * What a conditional instruction does with its condition: jumps (`jcc`), stores it (`setcc`), or
 * anything else (`cmovcc`).
 */
enum class DisassemblyViewConditionalInstructionKind {
    Other,
    Branch,
    Test
}
