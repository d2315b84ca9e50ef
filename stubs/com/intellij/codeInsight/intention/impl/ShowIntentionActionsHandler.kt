// Stand-in for the IDE platform (host): what Alt+Enter runs in an editor. It hides the light bulb
// and shows the platform's intention popup for the caret. The stand-in host has no intention
// actions of its own, so that popup has nothing in it: it says so when asked to, as a host event.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.daemon.impl.IntentionsUI
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

open class ShowIntentionActionsHandler {
    open fun invoke(project: Project, editor: Editor, psiFile: PsiFile) {
        IntentionsUI.getInstance(project).hide()
        showIntentionHint(project, editor, psiFile, true)
    }

    /** The platform's popup; with no actions at the caret it shows nothing, or a hint when [showFeedbackOnEmptyMenu] is set. */
    open fun showIntentionHint(project: Project, editor: Editor, file: PsiFile, showFeedbackOnEmptyMenu: Boolean) {
        if (showFeedbackOnEmptyMenu) StandInHost.event("Platform intention popup at offset ${editor.caretModel.offset}: No context actions available at this location")
    }
}
