package com.jetbrains.rider.actions

import com.intellij.psi.PsiElement

/**
 * A language's say on backend actions. Language plug-ins register one per language on
 * RiderActionsSupport's extension point.
 */
interface RiderActionSupportPolicy {
    /** Whether the policy speaks for this action on this element; null when it has no opinion. */
    fun isAvailable(psiElement: PsiElement, backendActionId: String): Boolean?

    fun getCallStrategy(psiElement: PsiElement, backendActionId: String): RiderActionCallStrategy?
}
