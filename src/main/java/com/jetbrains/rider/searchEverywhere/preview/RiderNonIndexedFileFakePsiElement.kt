/*
 * Stands in for a whole file as a PSI element with no text of its own. It reports the file as its
 * parent and an empty range at offset 0. clone returns the same instance, and copyable user data
 * is neither stored nor returned.
 */
package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.FakePsiElement

internal class RiderNonIndexedFileFakePsiElement(val psiFile: PsiFile) : FakePsiElement() {

  override fun getName(): String {
    return "RiderNonIndexedFileFakeElement"
  }

  override fun clone(): Any {
    return this
  }

  override fun getParent(): PsiFile {
    return psiFile
  }

  override fun <T : Any?> getCopyableUserData(key: Key<T?>): T? {
    return null
  }

  override fun <T : Any?> putCopyableUserData(key: Key<T?>, value: T?) {
    // Do not remember data for the "fake" element.
  }

  override fun getTextRange(): TextRange {
    return TextRange.EMPTY_RANGE
  }

  override fun getTextOffset(): Int {
    return 0
  }
}
