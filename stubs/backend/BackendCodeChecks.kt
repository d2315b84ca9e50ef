// Stand-in for the backend process: its side of the preview ranges model (where the primary
// declaration of a file, or a symbol's declaration, stands) and of the error checker model (the
// problems of a file's text). It reads C#-like text plainly: brackets, string literals, comments,
// type and member declarations, locals.
package backend

import com.jetbrains.rd.ide.model.BackendError
import com.jetbrains.rd.ide.model.BackendErrorSeverity
import com.jetbrains.rd.ide.model.FindErrorsArgs
import com.jetbrains.rd.ide.model.FindErrorsResponse
import com.jetbrains.rd.ide.model.FindSemanticErrorsArgs
import com.jetbrains.rd.ide.model.FindSyntaxErrorsArgs
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rd.ide.model.RdSymbolDataForPreview
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.previewRangesModel
import com.jetbrains.rd.ide.model.riderBackendErrorCheckerModel
import java.io.File

private val typeDeclaration = Regex("""\b(?:class|struct|interface|enum|record)\s+([A-Za-z_]\w*)""")
private val sourceExtensions = setOf("cs", "vb", "fs")

fun bindCodeChecks(backend: BackendStandIn) {
    val solution = backend.solution
    solution.previewRangesModel.eagerPreviewRequest.set { data ->
        when (data) {
            // The file's first type declaration, by its name; an empty range at the start when it has none.
            is RdFileProjectDataForPreview -> File(data.filePath.value).takeIf { it.isFile }?.readText()
                ?.let { typeDeclaration.find(it)?.groups?.get(1)?.range }?.let { RdTextRange(it.first, it.last + 1) } ?: RdTextRange(0, 0)
            // The declaration of the symbol named by the key in the solution's sources; negative offsets when none declares it.
            is RdSymbolDataForPreview -> {
                val root = solution.openStrategy.valueOrNull?.solutionPath?.let { File(it) }?.let { if (it.isDirectory) it else it.parentFile }
                val declaration = Regex("""\b(?:class|struct|interface|enum|record|void|[A-Za-z_][\w<>\[\]]*)\s+(${Regex.escape(data.symbolKey)})\s*[({;=:]""")
                root?.walkTopDown()?.filter { it.isFile && it.extension in sourceExtensions }?.sorted()
                    ?.firstNotNullOfOrNull { declaration.find(it.readText())?.groups?.get(1)?.range }
                    ?.let { RdTextRange(it.first, it.last + 1) } ?: RdTextRange(-1, -1)
            }
            else -> RdTextRange(-1, -1)
        }
    }
    solution.riderBackendErrorCheckerModel.findErrors.set { args: FindErrorsArgs ->
        when (args) {
            is FindSyntaxErrorsArgs -> FindErrorsResponse(syntaxErrors(args.text))
            // The backend's own copy of the file, which it cannot check when the file is gone.
            is FindSemanticErrorsArgs -> FindErrorsResponse(File(args.path).takeIf { it.isFile }?.readText()
                ?.let { text -> (syntaxErrors(text) + semanticProblems(text)).filter { it.severity <= args.minSeverity }.sortedBy { it.offset } })
            else -> FindErrorsResponse(null)
        }
    }
}

/** Brackets that do not pair and string literals a line ends inside; comments and literals are skipped. */
private fun syntaxErrors(text: String): List<BackendError> {
    val errors = mutableListOf<BackendError>()
    val open = ArrayDeque<Int>()
    val pairs = mapOf(')' to '(', ']' to '[', '}' to '{')
    var i = 0
    while (i < text.length) {
        val c = text[i]
        when {
            text.startsWith("//", i) -> i = text.indexOf('\n', i).let { if (it < 0) text.length else it } - 1
            text.startsWith("/*", i) -> i = text.indexOf("*/", i + 2).let { if (it < 0) text.length else it + 1 }
            c == '"' || c == '\'' -> {
                var j = i + 1
                while (j < text.length && text[j] != c && text[j] != '\n') j += if (text[j] == '\\') 2 else 1
                if (j >= text.length || text[j] != c) errors.add(BackendError(i, "Newline in constant", BackendErrorSeverity.Error))
                i = j
            }
            c in "([{" -> open.addLast(i)
            c in pairs -> if (open.isNotEmpty() && text[open.last()] == pairs[c]) open.removeLast()
                else errors.add(BackendError(i, "Unexpected '$c'", BackendErrorSeverity.Error))
        }
        i++
    }
    open.forEach { errors.add(BackendError(it, "Unclosed '${text[it]}'", BackendErrorSeverity.Error)) }
    return errors.sortedBy { it.offset }
}

/** Locals declared with `var` and never read again; whitespace at the end of a line. */
private fun semanticProblems(text: String): List<BackendError> {
    val unused = Regex("""\bvar\s+([A-Za-z_]\w*)\s*=""").findAll(text)
        .filter { local -> Regex("""\b${local.groupValues[1]}\b""").findAll(text).count() == 1 }
        .map { BackendError(it.groups[1]!!.range.first, "Local variable '${it.groupValues[1]}' is never used", BackendErrorSeverity.Warning) }
    val trailing = Regex("""[ \t]+$""", RegexOption.MULTILINE).findAll(text)
        .map { BackendError(it.range.first, "Trailing whitespace", BackendErrorSeverity.Hint) }
    return (unused + trailing).toList()
}
