// Stand-in for the IDE platform (host): a parsed file; here, its text and language.
package com.intellij.psi;

public interface PsiFile extends PsiElement {
  String getName();
}
