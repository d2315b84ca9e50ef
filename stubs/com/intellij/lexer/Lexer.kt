// Stand-in for the IDE platform (host): a lexer, splitting a text into tokens one at a time.
package com.intellij.lexer

import com.intellij.psi.tree.IElementType

abstract class Lexer {
    /** Starts over on [buffer] between [startOffset] and [endOffset]. */
    abstract fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int)

    fun start(buffer: CharSequence) = start(buffer, 0, buffer.length, 0)

    abstract fun getState(): Int

    /** The current token's type; null at the end. */
    abstract fun getTokenType(): IElementType?

    abstract fun getTokenStart(): Int

    abstract fun getTokenEnd(): Int

    abstract fun advance()

    abstract fun getBufferSequence(): CharSequence

    abstract fun getBufferEnd(): Int
}
