package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution

/**
 * The one model stored on the Solution under this name, created on first access.
 */
val Solution.psiDebuggerHostModel: PsiDebuggerHostModel get() = getOrCreateExtension("psiDebuggerHostModel", ::PsiDebuggerHostModel)
