/*
 * Maps meson's language names to entries, both for JSON values through fromId and for JSON object
 * keys through LanguageKeyDeserializer, which calls the same lookup.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.KeyDeserializer

/**
 * A language as meson names it; a language of no C family is [Other].
 */
enum class MesonIntroLanguage(val id: String) {
  C("c"),
  CPP("cpp"),
  ObjectiveC("objc"),
  ObjectiveCPP("objcpp"),
  CUDA("cuda"),
  Other("");

  class LanguageKeyDeserializer : KeyDeserializer() {
    override fun deserializeKey(key: String, context: DeserializationContext): MesonIntroLanguage = fromId(key)
  }

  /**
   * Other's empty id is excluded from the match, so an empty name and any unlisted one both give
   * Other.
   */
  companion object {
    @JvmStatic
    @JsonCreator
    fun fromId(id: String): MesonIntroLanguage = entries.firstOrNull { it.id == id && it != Other } ?: Other
  }
}
