package com.jetbrains.rider.model

/**
 * The size of a memory operand, as its `ptr` prefix names it.
 */
enum class DisassemblyViewOperandSizes {
    Bits8,
    Bits16,
    Bits32,
    Bits64,
    Bits128
}
