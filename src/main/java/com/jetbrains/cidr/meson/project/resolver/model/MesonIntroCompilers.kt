/*
 * Binds the compilers JSON into host and build maps, each keyed by language and holding a compiler
 * id and command.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * JSON object keys are field names, so LanguageKeyDeserializer turns each name into a
 * MesonIntroLanguage.
 */
data class MesonIntroCompilers(@JsonProperty("host") @JsonDeserialize(keyUsing = MesonIntroLanguage.LanguageKeyDeserializer::class) val hostCompilers: Map<MesonIntroLanguage, Compiler>,
                               @JsonProperty("build") @JsonDeserialize(keyUsing = MesonIntroLanguage.LanguageKeyDeserializer::class) val buildCompilers: Map<MesonIntroLanguage, Compiler>) {
  /**
   * exelist is kept as an ordered list of strings.
   */
  data class Compiler(@JsonProperty("id") val id: MesonCompilerId,
                      @JsonProperty("exelist") val compilerCommand: List<String>)
}
