/*
 * Colors Meson text by running a new MesonLexer and mapping each token type it reports to the
 * attributes key of a MesonColor.
 */
package com.jetbrains.cidr.meson.highlighting

import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.meson.colors.MesonColor

class MesonSyntaxHighlighter : SyntaxHighlighterBase() {
  /**
   * Creates a new lexer for each call, because MesonLexer keeps the position of one run.
   */
  override fun getHighlightingLexer(): Lexer = MesonLexer()

  /**
   * A type missing from COLORS, such as whitespace or a bad character, gives pack(null), an empty
   * array, so it stays uncolored.
   */
  override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> = pack(COLORS[tokenType]?.textAttributesKey)

  private companion object {
    val COLORS = mapOf(
      MesonTokenTypes.COMMENT to MesonColor.COMMENT,
      MesonTokenTypes.STRING to MesonColor.STRING,
      MesonTokenTypes.NUMBER to MesonColor.NUMBER,
      MesonTokenTypes.KEYWORD to MesonColor.KEYWORD,
      MesonTokenTypes.IDENTIFIER to MesonColor.IDENTIFIER,
      MesonTokenTypes.OPERATOR to MesonColor.OPERATOR,
      MesonTokenTypes.PARENTHESIS to MesonColor.PARENTHESES,
      MesonTokenTypes.BRACKET to MesonColor.BRACKETS,
      MesonTokenTypes.BRACE to MesonColor.BRACES,
      MesonTokenTypes.COMMA to MesonColor.COMMA,
      MesonTokenTypes.DOT to MesonColor.DOT,
    )
  }
}
