package com.jetbrains.rider.editors

import com.intellij.openapi.editor.Editor

/**
 * Where the editor's selection starts; the caret's offset when nothing is selected.
 */
val Editor.startOffset: Int get() = selectionModel.selectionStart
