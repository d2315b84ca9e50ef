// Stand-in for the IDE platform (host): an element of a parsed file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  Project getProject();

  Language getLanguage();

  PsiFile getContainingFile();

  String getText();

  int getTextOffset();

  default PsiElement getParent() { return null; }

  default boolean isValid() { return true; }

  default int getTextLength() { return getText().length(); }

  /** Where the element stands in its file. */
  default TextRange getTextRange() { return new TextRange(getTextOffset(), getTextOffset() + getTextLength()); }

  default <T> T getCopyableUserData(Key<T> key) { return null; }

  default <T> void putCopyableUserData(Key<T> key, T value) {}
}
