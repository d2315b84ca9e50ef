// Stand-in for the backend process: its side of the Alt+Enter menu model. It reads the document's
// text at the caret plainly: the number literal under the caret, whitespace at the end of the
// caret's line, and the line itself (to comment it out or back in). Each item's change is made on
// the text it is sent; the preview is the lines the change touches.
package backend

import com.jetbrains.rider.model.AltEnterMenuItem
import com.jetbrains.rider.model.AltEnterMenuPreview
import com.jetbrains.rider.model.AltEnterMenuRequest
import com.jetbrains.rider.model.altEnterMenuModel

private val numberLiteral = Regex("""\b(?:0[xX][0-9a-fA-F]+|0[bB][01]+|\d+)\b""")

fun bindAltEnter(backend: BackendStandIn) {
    val model = backend.solution.altEnterMenuModel
    model.items.set { request -> actionsAt(request).map { it.item } }
    model.preview.set { args ->
        val modified = change(args.request, args.key) ?: return@set null
        val original = args.request.text
        // The lines from the first that differs to the last that differs, in each text.
        val before = original.lines()
        val after = modified.lines()
        val head = before.zip(after).takeWhile { (a, b) -> a == b }.size
        val tail = before.reversed().zip(after.reversed()).takeWhile { (a, b) -> a == b }.size.coerceAtMost(minOf(before.size, after.size) - head)
        AltEnterMenuPreview(before.subList(head, before.size - tail).joinToString("\n"), after.subList(head, after.size - tail).joinToString("\n"))
    }
    model.execute.set { args -> change(args.request, args.key) }
}

private class Action(val key: String, val text: String, val subActions: List<Action> = emptyList(), val apply: (String) -> String) {
    val item: AltEnterMenuItem get() = AltEnterMenuItem(key, text, subActions.map { it.item })
}

private fun change(request: AltEnterMenuRequest, key: String): String? {
    fun find(actions: List<Action>): Action? = actions.firstNotNullOfOrNull { if (it.key == key) it else find(it.subActions) }
    return find(actionsAt(request))?.apply?.invoke(request.text)
}

private fun actionsAt(request: AltEnterMenuRequest): List<Action> {
    val text = request.text
    val offset = request.offset.coerceIn(0, text.length)
    val lineStart = text.lastIndexOf('\n', offset - 1) + 1
    val lineEnd = text.indexOf('\n', offset).let { if (it < 0) text.length else it }
    val line = text.substring(lineStart, lineEnd)
    fun replaceLine(newLine: String) = { t: String -> t.substring(0, lineStart) + newLine + t.substring(lineEnd) }
    val actions = mutableListOf<Action>()

    numberLiteral.findAll(line).firstOrNull { lineStart + it.range.first <= offset && offset <= lineStart + it.range.last + 1 }?.let { literal ->
        val digits = literal.value
        val value = when {
            digits.startsWith("0x", true) -> digits.substring(2).toBigInteger(16)
            digits.startsWith("0b", true) -> digits.substring(2).toBigInteger(2)
            else -> digits.toBigInteger()
        }
        fun replaceLiteral(with: String) = { t: String -> t.substring(0, lineStart + literal.range.first) + with + t.substring(lineStart + literal.range.last + 1) }
        val toBinary = Action("number.toBinary", "Convert to binary", apply = replaceLiteral("0b" + value.toString(2)))
        actions += if (digits.startsWith("0x", true)) Action("number.toDecimal", "Convert to decimal", listOf(toBinary), replaceLiteral(value.toString()))
        else Action("number.toHex", "Convert to hexadecimal", listOf(toBinary), replaceLiteral("0x" + value.toString(16).uppercase()))
    }
    if (line.isNotBlank() && line.last().isWhitespace()) {
        val inFile = Action("whitespace.file", "Remove trailing whitespace in file") { t -> t.lines().joinToString("\n") { it.trimEnd() } }
        actions += Action("whitespace.line", "Remove trailing whitespace", listOf(inFile), replaceLine(line.trimEnd()))
    }
    if (line.isNotBlank()) {
        val indent = line.takeWhile { it.isWhitespace() }
        val body = line.substring(indent.length)
        actions += if (body.startsWith("//")) Action("line.uncomment", "Uncomment line", apply = replaceLine(indent + body.removePrefix("//").removePrefix(" ")))
        else Action("line.comment", "Comment line", apply = replaceLine("$indent// $body"))
    }
    return actions
}
