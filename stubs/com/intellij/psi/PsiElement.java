// Stand-in for the IDE platform (host): an element of a parsed file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

public interface PsiElement {
  Project getProject();

  Language getLanguage();

  PsiFile getContainingFile();

  String getText();

  int getTextOffset();
}
