// Stand-in for the IDE platform (host): a promise to clear the undo history of a document from a
// point on, redeemed once the backend has applied what was sent with it.
package com.intellij.openapi.command.impl

import com.intellij.openapi.editor.Document

class ResetUndoHistoryToken(val document: Document)
