package com.jetbrains.rd.ide.model

/**
 * The font of a span of presented text.
 */
enum class FontStyle {
    Regular,
    Bold,
    Strikeout
}
