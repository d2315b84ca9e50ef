package com.jetbrains.cidr.meson.project

import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.util.Version

/**
 * What a reload learned of a Meson project besides its C/C++ module: the profile it was loaded with,
 * the build targets and the version of meson's introspection.
 */
data class MesonExternalProjectData(val profileName: String, val targets: List<Target>, val mesonVersion: Version) {
  data class Target(val id: String, val name: String, val type: Type, val outputFiles: List<String>) {
    enum class Type { Executable, Library, Custom, Other }
  }

  companion object {
    @JvmField
    val DATA_KEY = Key.create(MesonExternalProjectData::class.java, 110)
  }
}
