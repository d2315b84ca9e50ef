// Stand-in for the thin-client layer (host): text control ids in log lines.
package com.jetbrains.rd.ide.editor

import com.jetbrains.rd.ide.model.TextControlId

fun TextControlId.toDebugString(): String = "TextControl(document=${documentId.documentId}, editor=$editorId)"
