/*
 * Turns meson's target type names into singletons, keeps any other name in an Other instance, and
 * prints each back as its name.
 */
package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonCreator

/**
 * A build target's type as meson names it; a type not listed is kept by name as [Other].
 */
sealed class MesonTargetType(val id: String) {
  object Executable : MesonTargetType("executable")
  object StaticLibrary : MesonTargetType("static library")
  object SharedLibrary : MesonTargetType("shared library")
  object SharedModule : MesonTargetType("shared module")
  object Run : MesonTargetType("run")
  object Jar : MesonTargetType("jar")
  object Alias : MesonTargetType("alias")
  object Custom : MesonTargetType("custom")
  object Compile : MesonTargetType("compile")
  /**
   * Each call makes a new Other, and equality is not overridden, so two Others with the same name
   * are different objects; compare their id instead.
   */
  class Other(id: String) : MesonTargetType(id)

  override fun toString() = id

  companion object {
    @JvmStatic
    @JsonCreator
    fun fromId(id: String): MesonTargetType =
      listOf(Executable, StaticLibrary, SharedLibrary, SharedModule, Run, Jar, Alias, Custom, Compile).firstOrNull { it.id == id } ?: Other(id)
  }
}
