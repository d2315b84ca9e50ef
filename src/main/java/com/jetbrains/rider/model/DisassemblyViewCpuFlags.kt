package com.jetbrains.rider.model

/**
 * The x86 status flags the backend reads conditions from.
 */
enum class DisassemblyViewCpuFlags {
    Carry,
    Parity,
    AuxiliaryCarry,
    Zero,
    Sign,
    Direction,
    Overflow
}
