package com.jetbrains.rider.intentions

import com.intellij.lang.LanguageExtension
import com.intellij.psi.PsiFile

/**
 * Who adds missing imports for a language.
 */
enum class AutoImportSupportPolicy {
    FRONTEND,
    BACKEND
}

/**
 * The auto-import policy of a file's language. Language plug-ins register one per language; other
 * languages are the frontend's.
 */
interface RiderAutoImportSupport {
    val policy: AutoImportSupportPolicy

    companion object {
        private val extensions = LanguageExtension<RiderAutoImportSupport>("com.jetbrains.rider.autoImportSupport")

        fun getPolicy(psiFile: PsiFile): AutoImportSupportPolicy =
            extensions.forLanguage(psiFile.language)?.policy ?: AutoImportSupportPolicy.FRONTEND
    }
}
