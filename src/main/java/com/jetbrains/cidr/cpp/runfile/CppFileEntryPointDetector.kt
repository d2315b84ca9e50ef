package com.jetbrains.cidr.cpp.runfile

import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCLanguage

/**
 * Finds the `main` function of a C/C++ file, the entry point a single-file target runs.
 */
interface CppFileEntryPointDetector {
  fun hasEntryPoint(file: PsiFile): Boolean

  /** Whether [element] is the `main` function of its file or lies inside it. */
  fun isMainOrIsInMain(element: PsiElement): Boolean

  companion object {
    fun getInstance(): CppFileEntryPointDetector? =
      ApplicationManager.getApplication().getService(CppFileEntryPointDetector::class.java)
  }
}

/**
 * Reads the file's text: a `main` defined (with a body) outside every brace, not as a member, is the
 * entry point; comments, literals and preprocessor lines are skipped.
 */
internal class CppFileEntryPointDetectorImpl : CppFileEntryPointDetector {
  override fun hasEntryPoint(file: PsiFile): Boolean =
    file.language == OCLanguage && findMain(file.text) != null

  override fun isMainOrIsInMain(element: PsiElement): Boolean {
    val file = element.containingFile ?: return false
    if (file.language != OCLanguage) return false
    return findMain(file.text)?.contains(element.textOffset) == true
  }

  /** The range from the start of the `main` definition to the end of its body, or null. */
  private fun findMain(text: String): IntRange? {
    val code = codeOnly(text)
    var depth = 0
    var i = 0
    while (i < code.length) {
      val c = code[i]
      when {
        c == '{' -> depth++
        c == '}' -> depth--
        depth == 0 && code.startsWith("main", i) && !isIdentifierPart(code.getOrNull(i - 1)) && !isIdentifierPart(code.getOrNull(i + 4)) -> {
          val range = definitionAt(code, i)
          if (range != null) return range
        }
      }
      i++
    }
    return null
  }

  /** The definition whose name starts at [nameStart], if a parameter list and a body follow it. */
  private fun definitionAt(code: String, nameStart: Int): IntRange? {
    if (code.substring(0, nameStart).trimEnd().endsWith("::")) return null
    var i = skipSpaces(code, nameStart + 4)
    if (code.getOrNull(i) != '(') return null
    i = matching(code, i, '(', ')') ?: return null
    while (i < code.length && code[i] !in "{;=") i++
    if (code.getOrNull(i) != '{') return null
    val end = matching(code, i, '{', '}') ?: code.length
    var start = nameStart
    while (start > 0 && code[start - 1] !in ";{}") start--
    return skipSpaces(code, start) until end
  }

  /** The index after the bracket that closes the one at [open]. */
  private fun matching(code: String, open: Int, opening: Char, closing: Char): Int? {
    var depth = 0
    for (i in open until code.length) {
      if (code[i] == opening) depth++
      if (code[i] == closing && --depth == 0) return i + 1
    }
    return null
  }

  private fun skipSpaces(code: String, from: Int): Int {
    var i = from
    while (i < code.length && code[i].isWhitespace()) i++
    return i
  }

  private fun isIdentifierPart(c: Char?) = c != null && (c.isLetterOrDigit() || c == '_')

  /** The text with comments, string and character literals and preprocessor lines made blanks, offsets kept. */
  private fun codeOnly(text: String): String {
    val code = StringBuilder(text)
    var i = 0
    var lineStart = true
    fun blank(from: Int, to: Int) {
      for (k in from until minOf(to, code.length)) if (code[k] != '\n') code.setCharAt(k, ' ')
    }
    while (i < text.length) {
      val c = text[i]
      when {
        c == '/' && text.startsWith("//", i) -> {
          val end = text.indexOf('\n', i).let { if (it < 0) text.length else it }
          blank(i, end)
          i = end
          continue
        }
        c == '/' && text.startsWith("/*", i) -> {
          val end = text.indexOf("*/", i + 2).let { if (it < 0) text.length else it + 2 }
          blank(i, end)
          i = end
          continue
        }
        c == '"' || c == '\'' -> {
          var end = i + 1
          while (end < text.length && text[end] != c && text[end] != '\n') end += if (text[end] == '\\') 2 else 1
          blank(i, end + 1)
          i = end + 1
          continue
        }
        c == '#' && lineStart -> {
          var end = i
          while (end < text.length && (text[end] != '\n' || text[end - 1] == '\\')) end++
          blank(i, end)
          i = end
          continue
        }
      }
      if (c == '\n') lineStart = true else if (!c.isWhitespace()) lineStart = false
      i++
    }
    return code.toString()
  }
}
