package com.jetbrains.rider.actions

import com.intellij.lang.LanguageExtension

/**
 * The action support policies, per language.
 */
object RiderActionsSupport {
    val extensions = LanguageExtension<RiderActionSupportPolicy>("com.jetbrains.rider.actionSupportPolicy")
}
