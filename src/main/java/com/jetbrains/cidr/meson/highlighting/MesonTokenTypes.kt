/*
 * Defines the token types that MesonLexer produces and MesonSyntaxHighlighter colors, all tied to
 * the Meson language. Also lists the words the lexer turns into keyword tokens instead of
 * identifiers.
 */
package com.jetbrains.cidr.meson.highlighting

import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.meson.MesonLanguage

/**
 * The kinds of token the Meson lexer tells apart, one per color.
 */
object MesonTokenTypes {
  /**
   * JvmField makes each type a static field, so Java code reads it without going through INSTANCE.
   */
  @JvmField val COMMENT = IElementType("COMMENT", MesonLanguage.instance)
  @JvmField val STRING = IElementType("STRING", MesonLanguage.instance)
  @JvmField val NUMBER = IElementType("NUMBER", MesonLanguage.instance)
  @JvmField val KEYWORD = IElementType("KEYWORD", MesonLanguage.instance)
  @JvmField val IDENTIFIER = IElementType("IDENTIFIER", MesonLanguage.instance)
  @JvmField val OPERATOR = IElementType("OPERATOR", MesonLanguage.instance)
  @JvmField val PARENTHESIS = IElementType("PARENTHESIS", MesonLanguage.instance)
  @JvmField val BRACKET = IElementType("BRACKET", MesonLanguage.instance)
  @JvmField val BRACE = IElementType("BRACE", MesonLanguage.instance)
  @JvmField val COMMA = IElementType("COMMA", MesonLanguage.instance)
  @JvmField val DOT = IElementType("DOT", MesonLanguage.instance)

  /**
   * Compared against whole identifiers, case-sensitively, so foreach_x or Else stays an
   * identifier.
   */
  val KEYWORDS = setOf("if", "elif", "else", "endif", "foreach", "endforeach", "and", "or", "not", "in",
                       "break", "continue", "true", "false")
}
