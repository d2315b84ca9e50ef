/*
 * Decides whether a run configuration can be set up for a C++ element by asking the entry point
 * detector. The element qualifies if it is a file with an entry point, or if it is main or inside
 * main. When no detector is registered, both checks count as false.
 */
package com.jetbrains.cidr.cpp.runfile

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ui.EDT

import org.jetbrains.annotations.VisibleForTesting

private fun fileHasEntryPoint(el: PsiFile): Boolean {
  val check = {
    CppFileEntryPointDetector.getInstance()?.hasEntryPoint(el) ?: false
  }
  // On the UI thread, the file search runs behind a modal progress dialog that blocks until it
  // finishes. On any other thread it runs directly.
  return if (EDT.isCurrentThreadEdt()) {
    runWithModalProgressBlocking(el.project, CLionRunFileBundle.message("progress.title.searching.for.main.function")) {
      check()
    }
  }
  else {
    check()
  }
}

internal fun canSetupConfiguration(element: PsiElement?): Boolean {
  if (element == null) return false
  if ((element is PsiFile && fileHasEntryPoint(element) || CppFileEntryPointDetector.getInstance()?.isMainOrIsInMain(element) == true)) return true
  return false
}

@VisibleForTesting
val ALLOW_CPP_FILE_CONFIGURATION: DataKey<Boolean?> = DataKey.create<Boolean?>("CppFileTargetRunConfigurationProducer.ALLOW_CPP_FILE_CONFIGURATION")
