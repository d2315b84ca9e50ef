// Stand-in for the IDE platform (host): a parsed file; here, its text and language.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  String getName();

  /** What the file is made from; null for a file made from text alone. */
  default FileViewProvider getViewProvider() { return null; }

  default VirtualFile getVirtualFile() { FileViewProvider provider = getViewProvider(); return provider == null ? null : provider.getVirtualFile(); }

  default Document getFileDocument() { FileViewProvider provider = getViewProvider(); return provider != null ? provider.getDocument() : PsiDocumentManager.getInstance(getProject()).getDocument(this); }
}
