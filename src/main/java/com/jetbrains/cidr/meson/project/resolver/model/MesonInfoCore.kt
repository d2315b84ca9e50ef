/*
 * Reads only the introspection version from the same kind of JSON and binds no other fields.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.openapi.util.Version

data class MesonInfoCore(@JsonProperty("introspection") val introspection: Introspection) {
  /**
   * Uses the same version deserializer as MesonInfo, so both models parse the version the same
   * way.
   */
  data class Introspection(@JsonProperty("version") @JsonDeserialize(using = MesonVersionDeserializer::class) val version: Version)
}
