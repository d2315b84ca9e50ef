/*
 * Jackson model of a JSON document with an error flag and an introspection section. That section
 * holds a version and a pair of file entries, one for targets and one for compilers.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.openapi.util.Version

data class MesonInfo(@JsonProperty("error") val error: Boolean,
                     @JsonProperty("introspection") val introspection: Introspection) {
  /**
   * The version is produced by MesonVersionDeserializer, which turns the JSON value into an
   * IntelliJ Version.
   */
  data class Introspection(@JsonProperty("version") @JsonDeserialize(using = MesonVersionDeserializer::class) val version: Version,
                           @JsonProperty("information") val information: Information) {
    /**
     * Both entries go through FileDeserializer. compilersFile is nullable, so it can hold a null,
     * while targetsFile cannot.
     */
    data class Information(@JsonProperty("targets") @JsonDeserialize(using = FileDeserializer::class) val targetsFile: String,
                           @JsonProperty("compilers") @JsonDeserialize(using = FileDeserializer::class) val compilersFile: String?)
  }
}
