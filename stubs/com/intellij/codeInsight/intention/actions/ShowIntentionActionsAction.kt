// Stand-in for the IDE platform (host): the Alt+Enter action. It runs, on the editor and file of the
// data context, the intention handler a plug-in hands the host (plugin.xml's
// `showIntentionActionsHandler`), else the platform's own; when no popup or hint showed, it says so.
package com.intellij.codeInsight.intention.actions

import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiFileImpl
import com.intellij.psi.PsiManager

class ShowIntentionActionsAction : AnAction() {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.project != null && e.getData(CommonDataKeys.EDITOR) != null
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project!!
        val editor = e.getData(CommonDataKeys.EDITOR)!!
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
        val psiFile = file?.let { PsiManager.getInstance(project).findFile(it) } ?: PsiFileImpl(project, file?.name ?: "", PlainTextLanguage, editor.document)
        val handler = StandInHost.extensions<ShowIntentionActionsHandler>("com.intellij.showIntentionActionsHandler").lastOrNull() ?: ShowIntentionActionsHandler()
        val before = synchronized(StandInHost.events) { StandInHost.events.size }
        handler.invoke(project, editor, psiFile)
        val shown = synchronized(StandInHost.events) { StandInHost.events.drop(before) }.any { it.startsWith("Showed popup") || it.startsWith("Platform intention popup") }
        if (!shown) StandInHost.event("Alt+Enter at offset ${editor.caretModel.offset}: nothing to show")
    }
}
