package com.jetbrains.cidr.meson.project.resolver

import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.toolchains.EnvironmentProblems

/**
 * A reload failed; the message says why.
 */
open class MesonResolverException(message: String) : Exception(message)

/**
 * No meson executable was found to reload with.
 */
class MesonNotFoundException : MesonResolverException(MesonBundle.message("resolver.meson.not.found"))

/**
 * The toolchain's environment could not be set up; [problems] says why.
 */
class MesonEnvironmentProblemException(val problems: EnvironmentProblems) : MesonResolverException(problems.problems.joinToString("\n"))
