/*
 * Looks up the auto-popup policies that a language plug-in registered for a language, through the
 * com.jetbrains.rider.autoPopupSupport language extension. Callers then read the frontend and
 * backend policies off the result.
 */
package com.jetbrains.rider.intentions

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.jetbrains.rider.completion.AutoPopupBackendSupportPolicy
import com.jetbrains.rider.completion.AutoPopupFrontendSupportPolicy

/**
 * A language's auto-popup policies. Language plug-ins register one per language.
 */
interface RiderAutoPopupSupport {
    val frontendPolicy: AutoPopupFrontendSupportPolicy
    val backendPolicy: AutoPopupBackendSupportPolicy

    companion object {
        private val extensions = LanguageExtension<RiderAutoPopupSupport>("com.jetbrains.rider.autoPopupSupport")

        /**
         * Returns null when no plug-in registered support for the language; unlike the auto-import
         * lookup, no default policy is filled in here.
         */
        fun forLanguage(language: Language): RiderAutoPopupSupport? = extensions.forLanguage(language)
    }
}
