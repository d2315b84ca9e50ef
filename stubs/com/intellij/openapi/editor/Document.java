// Stand-in for the IDE platform (host): the text of an open file.
package com.intellij.openapi.editor;

/**
 * Lacks the platform's char sequence, modification stamp and listener methods.
 */
public interface Document {
  String getText();

  int getTextLength();

  default String getText(com.intellij.openapi.util.TextRange range) {
    return getText().substring(range.getStartOffset(), range.getEndOffset());
  }

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  int getLineCount();

  void setText(CharSequence text);

  void insertString(int offset, CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence s);
}
