package com.jetbrains.rd.ide.model

/**
 * The kinds of goto search.
 */
enum class GotoKind {
    GlobalGotoSymbol
}
