package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A build target of intro-targets.json, with its sources grouped as meson compiles them: per
 * language, with one compiler command and one set of switches.
 */
data class MesonIntroTarget(@JsonProperty("name") val name: String,
                            @JsonProperty("id") val id: String,
                            @JsonProperty("type") val type: MesonTargetType,
                            @JsonProperty("filename") val fileNames: List<String>?,
                            @JsonProperty("target_sources") val targetSources: List<TargetSource>?) {
  /**
   * A link step has neither language nor compiler.
   */
  data class TargetSource(@JsonProperty("language") val language: MesonIntroLanguage?,
                          @JsonProperty("compiler") val compiler: List<String>?,
                          @JsonProperty("parameters") val parameters: List<String>?,
                          @JsonProperty("sources") val sources: List<String>?,
                          @JsonProperty("generated_sources") val generatedSources: List<String>?)
}
