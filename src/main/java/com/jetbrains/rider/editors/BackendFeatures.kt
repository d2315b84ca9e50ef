package com.jetbrains.rider.editors

import com.intellij.psi.PsiFile
import com.jetbrains.rider.daemon.RiderHighlightingSupport

/** Whether the backend serves this file at all: it does for a file of a language it highlights. */
fun PsiFile.hasAnyBackendFeature(): Boolean = virtualFile?.let { RiderHighlightingSupport.isAvailable(it) } ?: false
