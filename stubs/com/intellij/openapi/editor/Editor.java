// Stand-in for the IDE platform (host): an editor of a document, with its caret and selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
  Document getDocument();

  Project getProject();

  CaretModel getCaretModel();

  SelectionModel getSelectionModel();
}
