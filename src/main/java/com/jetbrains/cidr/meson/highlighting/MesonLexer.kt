/*
 * Splits Meson text into highlighting tokens, one per advance. start fixes the buffer and range
 * and reads the first token. advance then classifies the character at the previous token's end and
 * scans as far as that kind reaches. at and string keep every look-ahead within end. No state
 * carries between tokens, so getState always returns 0 and initialState is ignored.
 */
package com.jetbrains.cidr.meson.highlighting

import com.intellij.lexer.Lexer
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Splits Meson text into tokens: comments, strings (plain, format and triple-quoted), numbers
 * (decimal, hex, octal, binary), keywords, identifiers, operators and punctuation.
 */
class MesonLexer : Lexer() {
  /**
   * Current token and range; buffer and end are set only by start.
   */
  private var buffer: CharSequence = ""
  private var end = 0
  private var tokenStart = 0
  private var tokenEnd = 0
  private var tokenType: IElementType? = null

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    end = endOffset
    // Setting tokenEnd to startOffset makes the first advance begin exactly at startOffset.
    tokenEnd = startOffset
    advance()
  }

  override fun getState(): Int = 0
  override fun getTokenType(): IElementType? = tokenType
  override fun getTokenStart(): Int = tokenStart
  override fun getTokenEnd(): Int = tokenEnd
  override fun getBufferSequence(): CharSequence = buffer
  override fun getBufferEnd(): Int = end

  override fun advance() {
    // Each token starts where the previous one ended, so tokens cover the range with no gaps; past
    // end, tokenType becomes null to mark the end.
    tokenStart = tokenEnd
    if (tokenStart >= end) {
      tokenType = null
      return
    }
    var i = tokenStart
    val c = buffer[i]
    tokenType = when {
      c.isWhitespace() -> {
        while (i < end && buffer[i].isWhitespace()) i++
        TokenType.WHITE_SPACE
      }
      c == '#' -> {
        while (i < end && buffer[i] != '\n') i++
        MesonTokenTypes.COMMENT
      }
      // An f directly before a quote makes a format string: the f and the string form one token,
      // and otherwise f starts an identifier.
      c == '\'' || (c == 'f' && at(i + 1, "'")) -> {
        i = string(if (c == 'f') i + 1 else i)
        MesonTokenTypes.STRING
      }
      c.isDigit() -> {
        i++
        val digits: (Char) -> Boolean = when {
          // Only lowercase prefixes count: 0x1F is one number, but 0X1F gives the number 0 and
          // then the identifier X1F.
          c == '0' && at(i, "x") -> { i++; { it.isDigit() || it.lowercaseChar() in 'a'..'f' } }
          c == '0' && at(i, "o") -> { i++; { it in '0'..'7' } }
          c == '0' && at(i, "b") -> { i++; { it == '0' || it == '1' } }
          else -> { it -> it.isDigit() }
        }
        // A prefix with no digits after it, such as 0x alone, still forms a number; there is no
        // fraction, so 1.5 gives NUMBER, DOT, NUMBER.
        while (i < end && digits(buffer[i])) i++
        MesonTokenTypes.NUMBER
      }
      c.isLetter() || c == '_' -> {
        // Keywords are matched case-sensitively, so True is an identifier.
        while (i < end && (buffer[i].isLetterOrDigit() || buffer[i] == '_')) i++
        if (buffer.subSequence(tokenStart, i).toString() in MesonTokenTypes.KEYWORDS) MesonTokenTypes.KEYWORD else MesonTokenTypes.IDENTIFIER
      }
      else -> {
        // Every other character is taken singly first. A trailing = joins only after +, <, >, = or
        // !, so != is one operator while -= gives two. A lone ! is a bad character.
        i++
        when (c) {
          '(', ')' -> MesonTokenTypes.PARENTHESIS
          '[', ']' -> MesonTokenTypes.BRACKET
          '{', '}' -> MesonTokenTypes.BRACE
          ',' -> MesonTokenTypes.COMMA
          '.' -> MesonTokenTypes.DOT
          '+', '-', '*', '/', '%', '<', '>', '?', ':' -> MesonTokenTypes.OPERATOR.also { if (c in "+<>" && at(i, "=")) i++ }
          '=', '!' -> if (at(i, "=")) { i++; MesonTokenTypes.OPERATOR } else if (c == '=') MesonTokenTypes.OPERATOR else TokenType.BAD_CHARACTER
          else -> TokenType.BAD_CHARACTER
        }
      }
    }
    tokenEnd = i
  }

  /**
   * Returns false instead of reading past end when text would not fit.
   */
  private fun at(offset: Int, text: String): Boolean =
    offset + text.length <= end && buffer.subSequence(offset, offset + text.length).toString() == text

  /** The end of the string opening at [quote]: a triple-quoted one ends at the next three quotes, another at its quote or the line's end. */
  private fun string(quote: Int): Int {
    // Triple-quoted strings can span lines; an unclosed one runs to end through the minOf below.
    if (at(quote, "'''")) {
      var i = quote + 3
      while (i < end && !at(i, "'''")) i++
      return minOf(i + 3, end)
    }
    var i = quote + 1
    // A backslash skips the next character, so an escaped quote does not close the string; the
    // skip can step past end, which minOf caps.
    while (i < end && buffer[i] != '\'' && buffer[i] != '\n') i += if (buffer[i] == '\\') 2 else 1
    // An unclosed string stops before the newline, so 'ab followed by a newline gives a string 'ab
    // and then a whitespace token.
    return minOf(if (i < end && buffer[i] == '\'') i + 1 else i, end)
  }
}
