// Stand-in for the protocol framework's pretty printer: indented text, or one line.
package com.jetbrains.rd.util.string

class PrettyPrinter {
    private val text = StringBuilder()
    private var level = 0
    private var lineStart = true
    private var oneLine = false

    fun singleLine(): PrettyPrinter = also { oneLine = true }

    fun print(s: String) {
        if (lineStart && !oneLine) text.append("  ".repeat(level))
        text.append(s)
        lineStart = false
    }

    fun println(s: String = "") {
        print(s)
        text.append(if (oneLine) " " else "\n")
        lineStart = true
    }

    fun indent(block: PrettyPrinter.() -> Unit) {
        level++
        try { block() } finally { level-- }
    }

    override fun toString() = text.toString()
}

interface IPrintable {
    fun print(printer: PrettyPrinter)
}

/** Prints a value of a model: strings quoted, lists item by item, printables as they print. */
fun Any?.print(printer: PrettyPrinter) {
    when (this) {
        null -> printer.print("<null>")
        is IPrintable -> print(printer)
        is String -> printer.print("\"$this\"")
        is List<*> -> {
            printer.println("[")
            printer.indent { this@print.forEach { it.print(this); println() } }
            printer.print("]")
        }
        else -> printer.print(toString())
    }
}

fun IPrintable.printToString(): String = PrettyPrinter().also { print(it) }.toString()
