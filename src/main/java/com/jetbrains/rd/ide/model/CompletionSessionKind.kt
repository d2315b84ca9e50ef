package com.jetbrains.rd.ide.model

/**
 * What a completion session completes: the basic completion the user asks for at the caret.
 */
enum class CompletionSessionKind {
    Basic
}
