package com.jetbrains.cidr.meson.project.resolver.model

import com.fasterxml.jackson.annotation.JsonCreator

/**
 * A compiler's id as meson names it; an id not listed is [Other].
 */
enum class MesonCompilerId(val id: String) {
  Armclang("armclang"),
  Armltdclang("armltdclang"),
  Clang("clang"),
  ClangCl("clang-cl"),
  Emscripten("emscripten"),
  Gcc("gcc"),
  Intel("intel"),
  IntelCl("intel-cl"),
  IntelLlvm("intel-llvm"),
  IntelLlvmCl("intel-llvm-cl"),
  Llvm("llvm"),
  Msvc("msvc"),
  Nvcc("nvcc"),
  Other("");

  companion object {
    @JvmStatic
    @JsonCreator
    fun fromId(id: String): MesonCompilerId = entries.firstOrNull { it.id == id && it != Other } ?: Other
  }
}
