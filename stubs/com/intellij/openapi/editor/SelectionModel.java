// Stand-in for the IDE platform (host): the selected range; empty at the caret when nothing is.
package com.intellij.openapi.editor;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  void setSelection(int startOffset, int endOffset);

  default boolean hasSelection() {
    return getSelectionStart() != getSelectionEnd();
  }

  /** Leaves an empty selection where the selection ended. */
  default void removeSelection() {
    setSelection(getSelectionEnd(), getSelectionEnd());
  }
}
