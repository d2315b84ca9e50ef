/*
 * Declares a file-private logger registered under the RiderCppDebuggerEvaluator class.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(RiderCppDebuggerEvaluator::class.java)
