/*
 * Converts meson's introspection data for one build directory into a C/C++ external module plus a
 * list of build targets. convert walks every target and hands each of its source groups to
 * convertSources. It also emits one Target per meson target, whether or not any configuration came
 * out of it. convertSources splits the group's compiler command with getCompilerExecutable and
 * getCompilerSwitches, locates the executable through the CPPEnvironment, and maps meson's
 * language and compiler ids with the extension properties below. Hard errors go through fail,
 * which throws MesonResolverException; a compiler that cannot be located only raises a warning
 * build event, and that group is skipped.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.intellij.build.events.MessageEvent
import com.intellij.build.events.impl.BuildIssueEventImpl
import com.intellij.build.issue.BuildIssue
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.jetbrains.cidr.cpp.external.system.model.ExternalLanguageConfiguration
import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.model.ExternalResolveConfiguration
import com.jetbrains.cidr.cpp.external.system.model.ExternalSourceFile
import com.jetbrains.cidr.cpp.external.system.model.impl.ExternalModuleBuilder
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.CUDALanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangClCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.ClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.MSVCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.NVCCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.UnknownCompilerKind
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.project.MesonExternalProjectData
import com.jetbrains.cidr.meson.project.resolver.model.MesonCompilerId
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntroCompilers
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntroLanguage
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntroTarget
import com.jetbrains.cidr.meson.project.resolver.model.MesonIntrospection
import com.jetbrains.cidr.meson.project.resolver.model.MesonTargetType

import java.io.File
import java.nio.file.InvalidPathException
import java.nio.file.Path

import org.jetbrains.annotations.VisibleForTesting

/**
 * Logger for the info messages written by getCompilerExecutable and warn.
 */
private val LOG = Logger.getInstance(MesonIntrospectionConverter::class.java)

/**
 * Turns what meson wrote of a build directory into the project's C/C++ module, with one resolve
 * configuration per group of sources meson compiles alike (a target's sources of one language), and
 * its build targets.
 */
class MesonIntrospectionConverter(private val context: MesonResolverContext,
                                  private val cppEnvironment: CPPEnvironment,
                                  private val buildDirectory: Path) {
  // module carries every resolve configuration built by convert; targets follow the order of
  // introspection.targets.
  class Result(val module: ExternalModule, val targets: List<MesonExternalProjectData.Target>)

  fun convert(introspection: MesonIntrospection): Result {
    /**
     * Meson's own error flag ends the whole conversion before any target is read.
     */
    if (introspection.info.error) context.fail(MesonBundle.message("resolver.introspection.error.message", buildDirectory))
    val toolchainName = context.projectSettings.profile().toolchainName
    val configurations = mutableListOf<ExternalResolveConfiguration>()
    /**
     * The map also fills configurations as a side effect, so configurations come out in target
     * order, then in source-group order within each target.
     */
    val targets = introspection.targets.map { target ->
      target.targetSources.orEmpty().forEachIndexed { index, source ->
        convertSources(target, index, source, introspection.compilers, toolchainName)?.let(configurations::add)
      }
      // A target with no file names still gets an entry, with an empty list.
      MesonExternalProjectData.Target(target.id, target.name, target.type.targetType, target.fileNames.orEmpty())
    }
    /**
     * The builder is invoked as a function to produce the module from the collected
     * configurations.
     */
    return Result(ExternalModuleBuilder().withResolveConfigurations(configurations)(), targets)
  }

  /**
   * Null for sources of no C family, and for those whose compiler is not found (with a warning).
   */
  private fun convertSources(target: MesonIntroTarget,
                             index: Int,
                             source: MesonIntroTarget.TargetSource,
                             compilers: MesonIntroCompilers?,
                             toolchainName: String?): ExternalResolveConfiguration? {
    // Groups with no language, or with a language other than C, C++, Objective-C/C++ or CUDA,
    // yield no configuration.
    val language = source.language ?: return null
    val languageKind = language.ocLanguageKind ?: return null
    val command = source.compiler.orEmpty()
    // An unparsable command is fatal, unlike a compiler that is named but not found, which only
    // warns below.
    val compilerName = command.getCompilerExecutable()
                       ?: context.fail(MesonBundle.message("resolver.compiler.missing.message", target.name, language.id))
    // The name is first turned into a local path and then searched for, relative to the build
    // directory.
    val compiler = cppEnvironment.findExecutable(cppEnvironment.toLocalPath(compilerName), buildDirectory.toFile())
    if (compiler == null) {
      context.warn(MesonBundle.message("resolver.compiler.not.found.message", compilerName, target.name))
      return null
    }
    // Meson's host compiler id for this language wins; detection from the executable is used only
    // when compilers, the language entry or its id is missing. Example: id Msvc gives
    // MSVCCompilerKind without inspecting the binary.
    val compilerKind = compilers?.hostCompilers?.get(language)?.id?.ocCompilerKind ?: OCCompilerKind.fromExecutable(compiler)
    // Example: command ["ccache", "gcc", "-c"] with parameters ["-O2"] gives switches ["-c",
    // "-O2"].
    val switches = command.getCompilerSwitches() + source.parameters.orEmpty()
    val sourceFiles = (source.sources.orEmpty() + source.generatedSources.orEmpty()).map {
      // Relative paths are resolved against the build directory; absolute ones stay as they are,
      // since Path.resolve returns an absolute argument unchanged.
      ExternalSourceFile(buildDirectory.resolve(cppEnvironment.toLocalPath(it)).toFile(), languageKind)
    }
    // index counts every group of the target, skipped ones included, so ids stay unique per target
    // but may have gaps.
    return ExternalResolveConfiguration(
      id = "${target.id}:$index",
      displayName = "${target.name} (${language.id})",
      toolchainName = toolchainName,
      languageConfigurations = listOf(ExternalLanguageConfiguration(languageKind, compilerKind, compiler, buildDirectory.toFile(), switches)),
      sourceFiles = sourceFiles,
    )
  }
}

/**
 * A null result is what makes convertSources drop a source group.
 */
internal val MesonIntroLanguage.ocLanguageKind: OCLanguageKind?
  get() = when (this) {
    MesonIntroLanguage.C -> CLanguageKind.C
    MesonIntroLanguage.CPP -> CLanguageKind.CPP
    MesonIntroLanguage.ObjectiveC -> CLanguageKind.OBJ_C
    MesonIntroLanguage.ObjectiveCPP -> CLanguageKind.OBJ_CPP
    MesonIntroLanguage.CUDA -> CUDALanguageKind.CUDA
    else -> null
  }

/**
 * Never null, so convertSources detects from the executable only when meson gave no id; an
 * unlisted id yields UnknownCompilerKind instead.
 */
internal val MesonCompilerId.ocCompilerKind: OCCompilerKind
  get() = when (this) {
    MesonCompilerId.Armclang -> ClangCompilerKind
    MesonCompilerId.Armltdclang -> ClangCompilerKind
    MesonCompilerId.Clang -> ClangCompilerKind
    MesonCompilerId.ClangCl -> ClangClCompilerKind
    MesonCompilerId.Emscripten -> ClangCompilerKind
    MesonCompilerId.Gcc -> GCCCompilerKind
    MesonCompilerId.Intel -> GCCCompilerKind
    MesonCompilerId.IntelCl -> MSVCCompilerKind
    MesonCompilerId.IntelLlvm -> ClangCompilerKind
    MesonCompilerId.IntelLlvmCl -> ClangClCompilerKind
    MesonCompilerId.Llvm -> ClangCompilerKind
    MesonCompilerId.Msvc -> MSVCCompilerKind
    MesonCompilerId.Nvcc -> NVCCCompilerKind
    else -> UnknownCompilerKind
  }

/**
 * Only Executable, the two library types and Custom get their own kinds; everything else collapses
 * to Other.
 */
internal val MesonTargetType.targetType: MesonExternalProjectData.Target.Type
  get() = when (this) {
    MesonTargetType.Executable -> MesonExternalProjectData.Target.Type.Executable
    MesonTargetType.StaticLibrary -> MesonExternalProjectData.Target.Type.Library
    MesonTargetType.SharedLibrary -> MesonExternalProjectData.Target.Type.Library
    MesonTargetType.SharedModule -> MesonExternalProjectData.Target.Type.Other
    MesonTargetType.Run -> MesonExternalProjectData.Target.Type.Other
    MesonTargetType.Jar -> MesonExternalProjectData.Target.Type.Other
    MesonTargetType.Alias -> MesonExternalProjectData.Target.Type.Other
    MesonTargetType.Custom -> MesonExternalProjectData.Target.Type.Custom
    MesonTargetType.Compile -> MesonExternalProjectData.Target.Type.Other
    is MesonTargetType.Other -> MesonExternalProjectData.Target.Type.Other
  }

/**
 * Returning Nothing lets callers put it after an elvis operator, as convertSources does for a
 * missing compiler name.
 */
internal fun MesonResolverContext.fail(message: String): Nothing {
  throw MesonResolverException(message)
}

@VisibleForTesting
internal fun List<String>.getCompilerExecutable(): String? {
  // The compiler is the last argument before the first switch: one starting with '-', or with '/'
  // and holding no other '/' (a switch of MSVC's, not an absolute path)
  var i = 0
  // Example: ["ccache", "gcc", "-c", "a.c"] stops at i = 2 and returns "gcc", as
  // ["ccache", "/usr/bin/cc", "-c", "a.c"] returns "/usr/bin/cc". With no switch at all, i reaches
  // size and the last argument is returned.
  while (i < size && !this[i].startsWith("-") && !(this[i].startsWith("/") && this[i].indexOf('/', 1) < 0)) i++
  if (i == 0) {
    // The first argument is already a switch, so no argument before it names the compiler.
    // Thus, we're trying to guess the compiler: the first argument being a correct path
    val firstFilePath = firstOrNull { it.startsWith("/") }
    if (firstFilePath != null) {
      try {
        // Only checks that the string is a syntactically valid path; the file is not required to
        // exist.
        Path.of(firstFilePath)
        return firstFilePath
      }
      catch (e: InvalidPathException) {
        LOG.info("Failed to find compiler", e)
      }
    }
    // Null when no argument starts with '/' or the candidate is not a valid path.
    return null
  }
  return this[i - 1]
}

@VisibleForTesting
internal fun List<String>.getCompilerSwitches(): List<String> {
  val compiler = getCompilerExecutable()
  // When no compiler is found, nothing equals null, so the index is -1 and drop(0) returns the
  // whole command as switches.
  val compilerIndex = indexOfFirst { it == compiler }
  return drop(compilerIndex + 1)
}

private fun MesonResolverContext.warn(issue: BuildIssue) {
  LOG.info("Warning during Meson reload: $issue")
  // With no current event, the issue is attached under an empty parent id.
  val parentId = currentEvent.id ?: ""
  listener.onStatusChange(ExternalSystemBuildEvent(
    taskId, BuildIssueEventImpl(parentId, issue, MessageEvent.Kind.WARNING)))
}

/**
 * Wraps a plain message so it can be reported as a warning build issue.
 */
private fun MesonResolverContext.warn(message: String) {
  warn(SimpleBuildIssue(message))
}
