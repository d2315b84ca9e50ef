package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.math.abs

/**
 * A variable the backend's parse of a source file declares: its line, counted from 1, and its name.
 */
data class LocalVariableModel(val line: Int, val name: String)

/**
 * The last place before [position], in the function that holds it, where [name] is used. [name]
 * may be an expression such as `this->count`: its tokens are matched in order.
 */
suspend fun findLastUsageOfVariableInFunction(position: XSourcePosition, name: String, lifetime: Lifetime): XSourcePosition? {
  val tokens = readTokens(position, lifetime) ?: return null
  val function = enclosingScopes(tokens, position.offset).lastOrNull() ?: return null
  val usage = usages(tokens, tokenize(name).map { it.text }, function)
    .lastOrNull { tokens[it].offset <= position.offset } ?: return null
  return XDebuggerUtil.getInstance().createPositionByOffset(position.file, tokens[usage].offset)
}

/**
 * The usage of [variable] nearest to [position] in the innermost scope around it that uses the
 * variable at all, looking outwards scope by scope up to the function.
 */
suspend fun findNearestUsageOfVariableInScopes(position: XSourcePosition, variable: LLValue, lifetime: Lifetime): XSourcePosition? {
  val tokens = readTokens(position, lifetime) ?: return null
  for (scope in enclosingScopes(tokens, position.offset)) {
    val nearest = usages(tokens, listOf(variable.name), scope)
      .minByOrNull { abs(tokens[it].offset - position.offset) } ?: continue
    return XDebuggerUtil.getInstance().createPositionByOffset(position.file, tokens[nearest].offset)
  }
  return null
}

private class Token(val text: String, val offset: Int)

/** Code only: comments, string and character literals and preprocessor lines are left out. */
private val tokenPattern = Regex(
  """//[^\n]*|/\*[\s\S]*?(?:\*/|$)|"(?:\\.|[^"\\\n])*"?|'(?:\\.|[^'\\\n])*'?|^[ \t]*#[^\n]*|[A-Za-z_]\w*|\d[\w.]*|->|::|\S""",
  RegexOption.MULTILINE)

private fun tokenize(text: String): List<Token> = tokenPattern.findAll(text)
  .filter { m -> m.value.trimStart().let { it[0] !in "\"'#" && !it.startsWith("//") && !it.startsWith("/*") } }
  .map { Token(it.value, it.range.first) }
  .toList()

private suspend fun readTokens(position: XSourcePosition, lifetime: Lifetime): List<Token>? {
  val text = readAction { FileDocumentManager.getInstance().getDocument(position.file)?.text } ?: return null
  return if (lifetime.isAlive) tokenize(text) else null
}

/** Tokens [start]..[end] of a block with its header (a function's parameters, a `for`'s variable). */
private class Scope(val start: Int, val end: Int)

private val typeBlockKeywords = setOf("namespace", "class", "struct", "union", "enum", "extern")

/**
 * The blocks around [offset], innermost first, up to the function body; namespaces and types
 * around the function are not scopes of its code.
 */
private fun enclosingScopes(tokens: List<Token>, offset: Int): List<Scope> {
  val open = ArrayList<Int>()
  for ((i, t) in tokens.withIndex()) {
    if (t.offset >= offset) break
    when (t.text) {
      "{" -> open.add(i)
      "}" -> open.removeLastOrNull()
    }
  }
  val scopes = open.map { brace ->
    var start = brace
    while (start > 0 && tokens[start - 1].text !in setOf(";", "{", "}")) start--
    var depth = 0
    var end = brace
    while (end < tokens.size) {
      if (tokens[end].text == "{") depth++
      if (tokens[end].text == "}" && --depth == 0) break
      end++
    }
    Scope(start, minOf(end, tokens.size - 1))
  }
  val header = { s: Scope -> (s.start until s.end).takeWhile { tokens[it].text != "{" } }
  return scopes.dropWhile { s -> header(s).any { tokens[it].text in typeBlockKeywords } }.asReversed()
}

/**
 * Where the token sequence [pattern] starts inside [scope]; a name after `.` or `->` is another
 * object's member.
 */
private fun usages(tokens: List<Token>, pattern: List<String>, scope: Scope): List<Int> {
  if (pattern.isEmpty()) return emptyList()
  return (scope.start..scope.end - pattern.size + 1).filter { i ->
    pattern.indices.all { tokens[i + it].text == pattern[it] } &&
    tokens.getOrNull(i - 1)?.text.let { it != "." && it != "->" }
  }
}
