/*
 * Loads meson's introspection output in a fixed order: meson-info.json comes first, since it names
 * the targets file and, where present, the compilers file, and both are then read from the same
 * directory.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path

/**
 * What meson wrote of a build directory in its meson-info directory: meson-info.json, the targets,
 * and the compilers, where this meson writes them.
 */
class MesonIntrospection(val info: MesonInfo, val targets: List<MesonIntroTarget>, val compilers: MesonIntroCompilers?) {
  companion object {
    /**
     * Unknown properties are ignored, so fields meson writes beyond those the model classes
     * declare do not fail the parse.
     */
    private val MAPPER = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun parse(introspectDirectory: Path): MesonIntrospection {
      val info = MAPPER.readValue(introspectDirectory.resolve("meson-info.json").toFile(), MesonInfo::class.java)
      val information = info.introspection.information
      val targets = MAPPER.readValue(introspectDirectory.resolve(information.targetsFile).toFile(), object : TypeReference<List<MesonIntroTarget>>() {})
      // If no compilers file is named, compilers stays null instead of failing the load.
      val compilers = information.compilersFile?.let { MAPPER.readValue(introspectDirectory.resolve(it).toFile(), MesonIntroCompilers::class.java) }
      return MesonIntrospection(info, targets, compilers)
    }
  }
}
