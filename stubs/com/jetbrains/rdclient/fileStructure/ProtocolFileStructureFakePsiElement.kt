// Stand-in for the thin-client layer (host): an element of the file structure the backend sent,
// standing for one of its nodes.
package com.jetbrains.rdclient.fileStructure

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class ProtocolFileStructureFakePsiElement(private val project: Project, val node: Node) : PsiElement {
    /** A node of the backend's file structure: its id and its name. */
    class Node(val id: Int, val name: String)

    override fun getProject() = project
    override fun getLanguage(): Language = Language.ANY
    override fun getContainingFile(): PsiFile? = null
    override fun getText(): String = node.name
    override fun getTextOffset() = 0
}
