package com.jetbrains.rider.completion

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.psi.PsiFile
import com.jetbrains.rider.intentions.RiderAutoPopupSupport

/**
 * Decides where completion runs for a file.
 */
@Service
class ClientCompletionSupport {
    /**
     * The backend completes in files of the languages it supports, those that register auto-popup
     * support; elsewhere the frontend completes.
     */
    fun backendCompletionEnabled(psiFile: PsiFile, offset: Int): Boolean =
        RiderAutoPopupSupport.forLanguage(psiFile.language) != null

    companion object {
        fun getInstance(): ClientCompletionSupport = service()
    }
}
