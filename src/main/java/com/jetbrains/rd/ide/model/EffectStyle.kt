package com.jetbrains.rd.ide.model

/**
 * The effect drawn over a span of presented text.
 */
enum class EffectStyle {
    None,
    StrikeOut
}
