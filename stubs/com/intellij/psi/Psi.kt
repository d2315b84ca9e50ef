// Stand-in for the IDE platform (host): files made from text, and the documents that hold them.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.project.Project

/**
 * Files made from text register with the document manager, which maps each document back to its
 * file.
 */
class PsiFileImpl(private val project: Project, private val name: String, private val language: Language, val document: Document) : PsiFile {
    override fun getProject() = project
    override fun getLanguage() = language
    override fun getContainingFile(): PsiFile = this
    override fun getText(): String = document.text
    override fun getTextOffset() = 0
    override fun getName() = name
    override fun toString() = "PsiFile:$name"
}

@Service(Service.Level.PROJECT)
class PsiFileFactory(private val project: Project) {
    fun createFileFromText(name: String, language: Language, text: CharSequence): PsiFile {
        val file = PsiFileImpl(project, name, language, DocumentImpl(text.toString()))
        PsiDocumentManager.getInstance(project).register(file)
        return file
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiFileFactory = project.service()
    }
}

@Service(Service.Level.PROJECT)
class PsiDocumentManager(private val project: Project) {
    private val files = java.util.WeakHashMap<Document, PsiFile>()

    internal fun register(file: PsiFileImpl) = synchronized(files) { files[file.document] = file }

    fun getPsiFile(document: Document): PsiFile? = synchronized(files) { files[document] }

    fun getDocument(file: PsiFile): Document? = (file as? PsiFileImpl)?.document

    /**
     * Empty in this stub; the platform's commit reparses the file's PSI from the document.
     */
    fun commitAllDocuments() {}

    fun commitDocument(document: Document) {}

    companion object {
        @JvmStatic
        fun getInstance(project: Project): PsiDocumentManager = project.service()
    }
}
