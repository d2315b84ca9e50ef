// Stand-in for the thin-client layer (host): the id an editor is shared with the backend under.
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdclient.editors.TextControlEditor

/** Null for an editor that is not shared with the backend. */
fun Editor.getTextControlId(): TextControlId? = (this as? TextControlEditor)?.id
