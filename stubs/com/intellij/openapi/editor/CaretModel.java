// Stand-in for the IDE platform (host): where the caret stands.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);
}
