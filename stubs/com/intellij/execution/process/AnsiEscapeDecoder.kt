// Stand-in for the IDE platform (host): splits text at its ANSI escape sequences (colours and the
// like) and hands on the plain text between them, of the same output type.
package com.intellij.execution.process

import com.intellij.openapi.util.Key

class AnsiEscapeDecoder {
    fun escapeText(text: String, outputType: Key<*>, acceptor: (String, Key<*>) -> Unit) {
        text.split(ESCAPE).filter { it.isNotEmpty() }.forEach { acceptor(it, outputType) }
    }

    private companion object {
        val ESCAPE = Regex("\u001B\\[[0-9;?]*[A-Za-z]")
    }
}
