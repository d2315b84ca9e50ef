/*
 * Gives each Solution one cppDebuggerModel extension, created on first access.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

val Solution.cppDebuggerModel get() = getOrCreateExtension("cppDebuggerModel", ::CppDebuggerModel)
