package com.jetbrains.rd.ide.model

/**
 * How much of the keyboard a lookup takes: all of it, only the arrows, or none.
 */
enum class FocusDegreeModel {
    FOCUSED,
    SEMI_FOCUSED,
    UNFOCUSED
}
