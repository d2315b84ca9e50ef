package com.jetbrains.rider.editorActions

import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager

/**
 * Handles typing in the frontend for a language. Language plug-ins register one per language.
 */
interface FrontendTypedHandler

object RiderTypedHandlersSupport {
    private val extensions = LanguageExtension<FrontendTypedHandler>("com.jetbrains.rider.frontendTypedHandler")

    /** The typed handler of the language of the editor's file; null for a file it does not know. */
    fun getTypeHandler(editor: Editor, offset: Int): FrontendTypedHandler? {
        val project = editor.project ?: return null
        val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
        return extensions.forLanguage(psiFile.language)
    }
}
