/*
 * Defines one text attributes key for each Meson color, named MESON_ plus the entry name. Each key
 * inherits a shared default language color until a color scheme sets its own. Each entry also
 * gives a descriptor for the color settings page, whose label is read from MesonBundle.
 */
package com.jetbrains.cidr.meson.colors

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.jetbrains.cidr.meson.bundle.MesonBundle

/**
 * The colors of Meson text, each falling back to a color every language shares.
 */
enum class MesonColor(fallback: TextAttributesKey) {
  KEYWORD(DefaultLanguageHighlighterColors.KEYWORD),
  NUMBER(DefaultLanguageHighlighterColors.NUMBER),
  STRING(DefaultLanguageHighlighterColors.STRING),
  COMMENT(DefaultLanguageHighlighterColors.LINE_COMMENT),
  OPERATOR(DefaultLanguageHighlighterColors.OPERATION_SIGN),
  PARENTHESES(DefaultLanguageHighlighterColors.PARENTHESES),
  BRACKETS(DefaultLanguageHighlighterColors.BRACKETS),
  BRACES(DefaultLanguageHighlighterColors.BRACES),
  COMMA(DefaultLanguageHighlighterColors.COMMA),
  DOT(DefaultLanguageHighlighterColors.DOT),
  IDENTIFIER(DefaultLanguageHighlighterColors.IDENTIFIER),
  FUNCTION_CALL(DefaultLanguageHighlighterColors.FUNCTION_CALL),
  METHOD_CALL(DefaultLanguageHighlighterColors.INSTANCE_METHOD),
  KEY(DefaultLanguageHighlighterColors.INSTANCE_FIELD);

  /**
   * Created once per entry when the enum loads; for example, KEYWORD gives MESON_KEYWORD, which
   * falls back to the default keyword color.
   */
  val textAttributesKey: TextAttributesKey = TextAttributesKey.createTextAttributesKey("MESON_$name", fallback)

  /**
   * Built anew on each read; the label key is the lowercased entry name, so METHOD_CALL reads
   * color.settings.method_call.
   */
  val attributesDescriptor: AttributesDescriptor
    get() = AttributesDescriptor(MesonBundle.message("color.settings.${name.lowercase()}"), textAttributesKey)
}
