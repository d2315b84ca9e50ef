// Stand-in for the backend's C++ debugger support, which cannot be had here. It reads the C++ text
// it is sent or pointed at with a small lexical scan, not a compiler: functions and classes by
// their braces, variables by a name that follows a type and precedes `=`, `;`, `,`, `(`, `{`, `[`,
// `:` or `)`. It answers which variables a file declares, and which expressions a function uses
// around a position (its locals, then the fields of its class and member accesses) with each use.
package backend

import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rider.model.CppContextExpressionInfo
import com.jetbrains.rider.model.CppContextExpressionKindModel
import com.jetbrains.rider.model.CppContextExpressionUsage
import com.jetbrains.rider.model.CppParsedSourceFile
import com.jetbrains.rider.model.CppParsedSourcePosition
import com.jetbrains.rider.model.CppParsedVariable
import com.jetbrains.rider.model.CppParsedVariableAttributes
import com.jetbrains.rider.model.GetContextExpressionsResult
import com.jetbrains.rider.model.cppDebuggerModel
import com.jetbrains.rider.model.psiDebuggerHostModel
import java.io.File

fun bindCppDebuggerValues(backend: BackendStandIn) {
    val model = backend.solution.cppDebuggerModel
    val documents = FrontendDocumentHost.getInstance(backend.project)
    model.parseISourceFile.set { path ->
        val file = File(path)
        CppParsedSourceFile(if (file.isFile) CppScan(file.readText()).parsedVariables() else null)
    }
    model.getContextExpressions.set { args ->
        documents.getDocument(args.documentId)?.let { GetContextExpressionsResult(CppScan(it.text).contextExpressions(args.offset)) }
    }
    backend.solution.psiDebuggerHostModel.collectDisassemblyViewValuesOfInterest.set { args ->
        val text = documents.getDocument(args.documentId)?.text ?: throw IllegalArgumentException("No document ${args.documentId.documentId}")
        collectValuesOfInterest(text, args.offset, args.flags)
    }
}

private class CppToken(val text: String, val offset: Int) {
    val isName: Boolean get() = (text[0].isLetter() || text[0] == '_') && text !in keywords
}

private val cppTokenPattern = Regex(
    """//[^\n]*|/\*[\s\S]*?(?:\*/|$)|"(?:\\.|[^"\\\n])*"?|'(?:\\.|[^'\\\n])*'?|^[ \t]*#[^\n]*|[A-Za-z_]\w*|\d[\w.]*|->|::|<<=|>>=|\+\+|--|&&|\|\||[-+*/%&|^!=<>]=|<<|>>|\S""",
    RegexOption.MULTILINE)

private val builtinTypes = setOf("int", "char", "short", "long", "unsigned", "signed", "float", "double", "bool", "void", "auto", "wchar_t", "size_t")
private val keywords = builtinTypes + setOf("return", "case", "goto", "delete", "throw", "else", "new", "sizeof", "if", "for", "while", "do",
    "switch", "break", "continue", "default", "const", "static", "volatile", "constexpr", "inline", "virtual", "public", "private",
    "protected", "class", "struct", "union", "enum", "namespace", "template", "typename", "using", "typedef", "extern", "operator",
    "true", "false", "nullptr", "this", "co_return", "co_await", "co_yield", "friend", "mutable", "explicit", "override", "final", "noexcept")
private val qualifiers = setOf("*", "&", "&&", "const", "volatile")
private val typeWords = builtinTypes + setOf("::", "const", "volatile", "static", "constexpr", "inline", "mutable", "extern", "struct", "class", "typename")
private val declaratorEnds = setOf("=", ";", ",", "(", "{", "[", ":", ")")
private val assignments = setOf("=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<=", ">>=")

private class CppScan(text: String) {
    private val tokens = cppTokenPattern.findAll(text)
        .filter { m -> m.value.trimStart().let { it[0] != '"' && it[0] != '\'' && it[0] != '#' && !it.startsWith("//") && !it.startsWith("/*") } }
        .map { CppToken(it.value, it.range.first) }.toList()
    private val lineStarts = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }

    /** A function: its header's parameter list `(`..`)`, its body `{`..`}`, and the class it belongs to. */
    class Function(val paramsOpen: Int, val paramsClose: Int, val bodyOpen: Int, val bodyClose: Int, val owner: String?)
    class Type(val name: String, val open: Int, val close: Int)

    val functions = mutableListOf<Function>()
    val types = mutableListOf<Type>()

    init {
        val open = ArrayList<Int>()
        val typeNames = ArrayList<String?>()
        var i = 0
        while (i < tokens.size) {
            when (tokens[i].text) {
                "{" -> {
                    var start = i
                    while (start > 0 && tokens[start - 1].text !in setOf(";", "{", "}")) start--
                    val header = tokens.subList(start, i).map { it.text }
                    val typeKeyword = header.indexOfFirst { it == "class" || it == "struct" || it == "union" }
                    val close = matching(i)
                    when {
                        header.any { it == "namespace" || it == "extern" || it == "enum" } -> { open.add(i); typeNames.add(null) }
                        typeKeyword >= 0 && "(" !in header -> {
                            types.add(Type(header.getOrElse(typeKeyword + 1) { "" }, i, close))
                            open.add(i); typeNames.add(header.getOrNull(typeKeyword + 1))
                        }
                        "(" in header && "=" !in header.subList(0, header.indexOf("(")) -> {
                            val paramsOpen = start + header.indexOf("(")
                            val paramsClose = matchingParenthesis(paramsOpen)
                            val qualifier = tokens.getOrNull(paramsOpen - 2)?.takeIf { it.text == "::" }?.let { tokens[paramsOpen - 3].text }
                            functions.add(Function(paramsOpen, paramsClose, i, close, qualifier ?: typeNames.lastOrNull { it != null }))
                            i = close
                        }
                        else -> i = close
                    }
                }
                "}" -> if (open.isNotEmpty()) { open.removeAt(open.size - 1); typeNames.removeAt(typeNames.size - 1) }
            }
            i++
        }
    }

    private fun matching(open: Int): Int {
        var depth = 0
        for (j in open until tokens.size) {
            if (tokens[j].text == "{") depth++
            if (tokens[j].text == "}" && --depth == 0) return j
        }
        return tokens.size - 1
    }

    /** The `<` of the template arguments that end at [close], or null when `>` is a comparison. */
    private fun templateStart(close: Int): Int? {
        var depth = 0
        for (j in close downTo 1) {
            val t = tokens[j].text
            if (t == ">") depth++
            else if (t == "<" && --depth == 0) return j.takeIf { tokens[j - 1].isName }
            else if (!tokens[j].isName && t !in builtinTypes && t !in setOf("::", ",", "*", "&", "const") && !t[0].isDigit()) return null
        }
        return null
    }

    private fun matchingParenthesis(open: Int): Int {
        var depth = 0
        for (j in open until tokens.size) {
            if (tokens[j].text == "(") depth++
            if (tokens[j].text == ")" && --depth == 0) return j
        }
        return tokens.size - 1
    }

    private fun line(offset: Int) = lineStarts.binarySearch(offset).let { if (it >= 0) it + 1 else -it - 1 }

    /**
     * Whether the name at [i] is declared there: it ends a declarator, and follows a type that
     * starts a statement, a parameter or a condition (or a comma of a declaration list).
     */
    private fun declaresAt(i: Int, inDeclarationList: Boolean): Boolean {
        if (!tokens[i].isName || tokens.getOrNull(i + 1)?.text !in declaratorEnds) return false
        var j = i - 1
        while (j >= 0 && tokens[j].text in qualifiers) j--
        if (j < 0) return false
        if (inDeclarationList && tokens[j].text == ",") return true
        if (tokens[j].text !in builtinTypes && tokens[j].text != ">" && !tokens[j].isName) return false
        while (j >= 0 && (tokens[j].text in typeWords || tokens[j].isName || tokens[j].text == ">")) {
            if (tokens[j].text == ">") j = templateStart(j) ?: return false
            j--
        }
        return j < 0 || tokens[j].text in setOf(";", "{", "}", "(", ",", ":")
    }

    /** The names [range] declares, by token index: `int a = 1, b;` declares `a` and `b`. */
    private fun declarations(range: IntRange): List<Int> {
        val found = mutableListOf<Int>()
        var listDepth = -1
        var depth = 0
        for (i in range) {
            when (tokens[i].text) {
                "(", "[" -> depth++
                ")", "]" -> { depth--; if (depth < listDepth) listDepth = -1 }
                ";", "{", "}" -> if (depth <= listDepth || depth == 0) listDepth = -1
            }
            if (declaresAt(i, listDepth == depth)) {
                found.add(i)
                listDepth = depth
            }
        }
        return found
    }

    private fun parameters(f: Function): List<CppParsedVariable> {
        val result = mutableListOf<CppParsedVariable>()
        var start = f.paramsOpen + 1
        var depth = 0
        for (i in f.paramsOpen + 1..f.paramsClose) {
            val t = tokens[i].text
            if (t == "(" || t == "<") depth++
            if ((t == ")" || t == ">") && i != f.paramsClose) depth--
            if ((t == "," && depth == 0) || i == f.paramsClose) {
                val segment = start until i
                val named = segment.firstOrNull { declaresAt(it, false) }
                if (named != null) result.add(variable(tokens[named].text, tokens[named].offset))
                else if (!segment.isEmpty() && segment.map { tokens[it].text } !in listOf(listOf("void"), listOf("..."))) result.add(variable(null, tokens[start].offset))
                start = i + 1
            }
        }
        return result
    }

    private fun variable(name: String?, offset: Int) = CppParsedVariable(CppParsedVariableAttributes(name, CppParsedSourcePosition(line(offset))))

    fun parsedVariables(): List<CppParsedVariable> = functions.flatMap { f ->
        parameters(f) + declarations(f.bodyOpen + 1 until f.bodyClose).map { variable(tokens[it].text, tokens[it].offset) }
    }

    /** The fields of a class this text defines, each with whether it is static. */
    private fun fields(owner: String): Map<String, Boolean> {
        val type = types.lastOrNull { it.name == owner } ?: return emptyMap()
        // Only names at the class's own level: not parameters, not what member functions declare.
        val topLevel = HashSet<Int>()
        var depth = 0
        for (i in type.open + 1 until type.close) {
            when (tokens[i].text) {
                "(", "{" -> depth++
                ")", "}" -> depth--
            }
            if (depth == 0) topLevel.add(i)
        }
        return declarations(type.open + 1 until type.close).filter { it in topLevel && tokens[it + 1].text != "(" }.associate { i ->
            var start = i
            while (start > 0 && tokens[start - 1].text !in setOf(";", "{", "}", ":")) start--
            tokens[i].text to (start until i).any { tokens[it].text == "static" }
        }
    }

    fun contextExpressions(offset: Int): List<CppContextExpressionInfo> {
        val f = functions.firstOrNull { offset >= tokens[it.paramsOpen].offset && offset <= tokens[it.bodyClose].offset } ?: return emptyList()
        val declared = declarations(f.bodyOpen + 1 until f.bodyClose).toSet()
        val locals = parameters(f).mapNotNull { it.attributes.name }.toSet() + declared.map { tokens[it].text }
        val fields = f.owner?.let { fields(it) }.orEmpty()
        val found = LinkedHashMap<String, Pair<CppContextExpressionKindModel, MutableList<CppContextExpressionUsage>>>()
        var i = f.bodyOpen + 1
        while (i < f.bodyClose) {
            val t = tokens[i]
            val previous = tokens[i - 1].text
            if ((t.isName || t.text == "this") && previous != "." && previous != "->" && previous != "::" && tokens[i + 1].text != "(" && tokens[i + 1].text != "::") {
                var end = i
                while (tokens[end + 1].text in setOf(".", "->") && tokens.getOrNull(end + 2)?.isName == true && tokens.getOrNull(end + 3)?.text != "(") end += 2
                val chain = (i..end).map { tokens[it].text }
                val kind = when {
                    t.text == "this" -> if (chain.size < 3) null else if (fields[chain[2]] == true) CppContextExpressionKindModel.StaticField else CppContextExpressionKindModel.Field
                    t.text in locals -> if (chain.size == 1) CppContextExpressionKindModel.Local else CppContextExpressionKindModel.Field
                    t.text in fields -> if (fields[t.text] == true) CppContextExpressionKindModel.StaticField else CppContextExpressionKindModel.Field
                    else -> null
                }
                if (kind != null) {
                    val next = tokens[end + 1].text
                    val write = next in assignments || next == "++" || next == "--" || previous == "++" || previous == "--"
                    val read = next != "=" && !(i in declared && next in setOf(";", ",", "[", "{", "(", ")"))
                    found.getOrPut(chain.joinToString("")) { kind to mutableListOf() }.second.add(CppContextExpressionUsage(t.offset, read, write))
                }
                i = end
            }
            i++
        }
        // Locals first, then fields, each in the order of first use.
        return found.map { (expression, v) -> CppContextExpressionInfo(expression, v.first, v.second) }.sortedBy { it.kind }
    }
}
