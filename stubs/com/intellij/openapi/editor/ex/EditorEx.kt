// Stand-in for the IDE platform (host): the editor as the host's own code sees it; the editors the
// host makes are of this type.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor

interface EditorEx : Editor
